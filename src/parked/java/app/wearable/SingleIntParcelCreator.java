/*
 * Decodes a zzf whose only known field is the int with id 2, and skips any other ids so extra
 * fields do not break parsing.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzf;

/**
 * Parcelable creator for {@link zzf}.
 */
public final class SingleIntParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd checks that reading stopped exactly at the end offset returned by
        // validateObjectHeader; a missing field 2 leaves i at 0.
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzf(i);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzf[size];
    }
}
