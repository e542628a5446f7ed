/*
 * Rebuilds an AdBreakInfo from a parcel holding two longs, a string, a string array and three
 * booleans, dispatching each header by field id until the end from SafeParcelReader.Oooo00O and
 * sending unknown ids to Oooo000.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdBreakInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        long j = 0;
        String str = null;
        String[] strArr = null;
        // j2 copies j while j is still 0, and each boolean copies false the same way, so every
        // long and flag defaults to zero or false when its field is absent.
        long j2 = j;
        boolean z = false;
        boolean z2 = z;
        boolean z3 = z2;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    j2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    strArr = SafeParcelReader.createStringArray(parcel, header);
                    break;
                case 7:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    z3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Arguments follow field ids 2 to 8: field 2 gives the first argument j2 and field 4 gives
        // the third argument j, so the two longs must not be swapped.
        return new AdBreakInfo(j2, str, j, z, strArr, z2, z3);
    }

    public final Object[] newArray(int i) {
        return new AdBreakInfo[i];
    }
}
