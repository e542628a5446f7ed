/*
 * Decodes a zzgo that holds an int from field 2 and a nested zzbq from field 3, skipping other ids
 * and checking that the parcel ends at the declared offset.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzbq;
import com.google.android.gms.wearable.internal.zzgo;

/**
 * Parcelable creator for {@link zzgo}.
 */
public final class OptionalDataParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        zzbq value = null;
        int i = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    // The nested object is decoded by zzbq.CREATOR within this field's bounds; if
                    // field 3 is absent, value stays null and zzgo receives null.
                    value = (zzbq) SafeParcelReader.createParcelable(parcel, header, zzbq.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzgo(i, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgo[size];
    }
}
