/*
 * Rebuilds a zzh from a tagged parcel, reading field 2 as an int and field 3 as a boolean and
 * skipping other ids.
 */
package safetynet2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.zzh;

public final class HarmfulAppsStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intValue = 0;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // Missing fields fall back to 0 and false, so an empty object yields zzh(0, false), and a
        // parcel with only field 3 true yields zzh(0, true).
        return new zzh(intValue, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzh[size];
    }
}
