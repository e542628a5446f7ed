/*
 * Rebuilds a zzfx from a SafeParcelable-encoded Parcel. It walks the field headers up to the
 * object's end offset, keeps the last value seen for each known field id, and skips all other ids.
 * The four values go to the zzfx constructor in field-id order, 2 to 5.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzfx;

/**
 * Parcelable creator for {@link zzfx}.
 */
public final class PayloadParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int read = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        byte[] arr = null;
        String str2 = null;
        // Fields may arrive in any order, and absent ones keep their defaults, so a parcel
        // carrying only field 3 yields zzfx(0, str, null, null).
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    read = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    arr = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 5:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzfx(read, str, arr, str2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzfx[size];
    }
}
