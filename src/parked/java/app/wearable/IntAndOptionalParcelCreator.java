/*
 * Decodes a zzgu from an int at field 2 and a nested zzdi at field 3; zzdi.CREATOR parses the
 * nested object within that field's bounds.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzdi;
import com.google.android.gms.wearable.internal.zzgu;

/**
 * Parcelable creator for {@link zzgu}.
 */
public final class IntAndOptionalParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        zzdi value = null;
        int i = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        // The two fields can arrive in either order, and an unknown id such as 7 is skipped
        // without changing i or value.
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    value = (zzdi) SafeParcelReader.createParcelable(parcel, header, zzdi.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // A parcel that lacks field 3 yields zzgu(i, null).
        return new zzgu(i, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgu[size];
    }
}
