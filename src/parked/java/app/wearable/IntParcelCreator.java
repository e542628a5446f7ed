/*
 * Decodes a zzgy that carries a single int in field id 2, skipping every other id.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzgy;

/**
 * Parcelable creator for {@link zzgy}.
 */
public final class IntParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int read = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        // Reads headers until the end offset from validateObjectHeader; a repeated field 2
        // overwrites read, and an absent one leaves it at 0.
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    read = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzgy(read);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgy[size];
    }
}
