/*
 * Rebuilds a zzp from a Parcel by looping over its fields until the end position returned by
 * Oooo00O, storing each value by field number into locals that start at null or false. Fields may
 * come in any order, a repeated number overwrites the earlier value, and absent ones keep their
 * defaults; unknown numbers, including 7, are handed to Oooo000. OooOOOO is then called with the
 * end position, and the seven values become the zzp constructor arguments.
 */
package app.play.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzp;

public final class PolicyCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String packageName = null;
        IBinder binder = null;
        boolean flag3 = false;
        boolean allowTestKeys = false;
        boolean flag5 = false;
        boolean flag6 = false;
        boolean flag8 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    packageName = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 2:
                    allowTestKeys = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 3:
                    flag3 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 4:
                    binder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                case 5:
                    flag5 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 6:
                    flag6 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 8:
                    flag8 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Argument order differs from field numbers: allowTestKeys (field 2) goes second, flag3
        // third and binder (field 4) fourth.
        return new zzp(packageName, allowTestKeys, flag3, binder, flag5, flag6, flag8);
    }

    @Override
    public final Object[] newArray(int i) {
        // Array slots start as null.
        return new zzp[i];
    }
}
