/*
 * Decodes a zzgq from two strings (field ids 2 and 3) and a long (id 4), passing them to the
 * constructor in id order.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzgq;

/**
 * Parcelable creator for {@link zzgq}.
 */
public final class NamedLongParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long m = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        // The loop stops at the end offset from validateObjectHeader, so it consumes only this
        // object's fields even if more data follows in the parcel.
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    m = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // Missing fields keep null, null and 0L; a repeated id overwrites the earlier value.
        return new zzgq(str, str2, m);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgq[size];
    }
}
