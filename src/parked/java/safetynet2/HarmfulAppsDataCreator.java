/*
 * Rebuilds one HarmfulAppsData from a tagged parcel: field 2 is a string, 3 a byte array and 4 an
 * int, and unknown ids are skipped by their size.
 */
package safetynet2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.HarmfulAppsData;

public final class HarmfulAppsDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int intValue = 0;
        byte[] bytes = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                case 4:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the string, then the bytes, then the int. A parcel with only field
        // 4 set to 7 gives HarmfulAppsData(null, null, 7).
        return new HarmfulAppsData(str, bytes, intValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new HarmfulAppsData[size];
    }
}
