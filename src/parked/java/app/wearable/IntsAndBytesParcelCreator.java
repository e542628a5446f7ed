/*
 * Decodes a zzha from two ints (field ids 1 and 2) and a byte array (id 3), skipping unknown ids.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzha;

/**
 * Parcelable creator for {@link zzha}.
 */
public final class IntsAndBytesParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        byte[] bArr = null;
        // read holds field 2 and read2 holds field 1, so the names do not follow the id order.
        int read = 0;
        int read2 = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    read2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    read = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    bArr = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // Arguments follow field-id order, so read2 (id 1) comes first. For example, fields 1=5
        // and 2=9 yield zzha(5, 9, bArr), with bArr null if id 3 is absent.
        return new zzha(read2, read, bArr);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzha[size];
    }
}
