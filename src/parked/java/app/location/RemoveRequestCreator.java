/*
 * Rebuilds a zzdb from a parcel by reading field headers up to the end offset: id 1 is an int, 2
 * and 3 binders, 4 a PendingIntent, 5 and 6 strings, and other ids go to the default call. Missing
 * fields stay 0 or null, and the six values are passed to zzdb's constructor in id order.
 */
package app.location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdb;

public final class RemoveRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Starts at 0 when field 1 is absent, whereas the zzdf creator starts its operation at 1.
        int type = 0;
        IBinder firstBinder = null;
        IBinder secondBinder = null;
        PendingIntent pendingIntent = null;
        String firstString = null;
        String secondString = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    type = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    firstBinder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                case 3:
                    secondBinder = SafeParcelReader.OooOoO0(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.OooO(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    firstString = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    secondString = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
            }
        }
        // Called with the end offset after the loop, before the object is built.
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzdb(type, firstBinder, secondBinder, pendingIntent, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzdb[size];
    }
}
