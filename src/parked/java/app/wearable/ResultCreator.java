/*
 * Rebuilds a zziv from a safe-parcel. It reads the object header to find where the object ends,
 * then loops over field headers. Field 1 is kept as a string, fields 2 and 3 as ints, and any
 * other id is skipped.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zziv;

public final class ResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these defaults: 0 for both ints and null for the
        // string.
        int index = 0;
        int statusCode = 0;
        String apiMethod = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    apiMethod = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    index = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms the loop stopped exactly at the declared end before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zziv(apiMethod, index, statusCode);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zziv[i];
    }
}
