/*
 * Decodes a zzo from seven SafeParcelable fields: strings at ids 1, 2, 4 and 5, a nested zziv at
 * id 3, a nullable Float at id 6 and a nested zzs at id 7. Each nested object is parsed by its own
 * CREATOR within its field's bounds, and the values go to the constructor in id order.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zziv;
import com.google.android.gms.wearable.internal.zzo;
import com.google.android.gms.wearable.internal.zzs;

/**
 * Parcelable creator for {@link zzo}.
 */
public final class DescriptorParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // f is a boxed Float, so a missing field 6 stays null instead of becoming 0f.
        Float f = null;
        String str = null;
        // The string variable names run opposite to the ids: str4 holds field 1, str3 field 2,
        // str2 field 4 and str field 5.
        zzs flags = null;
        String str2 = null;
        String str3 = null;
        zziv inner = null;
        String str4 = null;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    inner = (zziv) SafeParcelReader.createParcelable(parcel, header, zziv.CREATOR);
                    break;
                case 4:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    f = SafeParcelReader.readFloatObject(parcel, header);
                    break;
                case 7:
                    flags = (zzs) SafeParcelReader.createParcelable(parcel, header, zzs.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // All seven values default to null, so an empty object yields a zzo with every argument
        // null.
        return new zzo(str4, str3, inner, str2, str, f, flags);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzo[size];
    }
}
