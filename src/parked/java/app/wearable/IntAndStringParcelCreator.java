/*
 * Decodes a zzgs from an int at field id 2 and a string at id 3; other ids are skipped by their
 * encoded size.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzgs;

/**
 * Parcelable creator for {@link zzgs}.
 */
public final class IntAndStringParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd rejects a parcel whose fields do not end exactly at the declared end; if
        // neither field is present, the result is zzgs(0, null).
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzgs(i, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgs[size];
    }
}
