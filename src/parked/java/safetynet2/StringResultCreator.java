/*
 * Rebuilds a zzf from a tagged parcel, reading only field 2 as a string and skipping any other id
 * by its size.
 */
package safetynet2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.zzf;

public final class StringResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // The end check rejects an object whose fields overrun its declared size; if field 2 never
        // appeared, zzf receives null.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzf(str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzf[size];
    }
}
