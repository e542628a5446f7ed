/*
 * Decodes a zzgm from two strings (ids 2 and 3), an int (id 4) and a boolean (id 5), and skips
 * unknown ids.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzgm;

/**
 * Parcelable creator for {@link zzgm}.
 */
public final class NamedFlagParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // str is a scratch slot that every branch assigns before the loop copies it into str3, so
        // it is never read uninitialized.
        String str;
        String str2 = null;
        int i = 0;
        boolean z = false;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        String str3 = null;
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    // Every branch except field 2 resets str to str3, so the copy at the loop end
                    // keeps the earlier field-2 string. For example, fields 2 then 4 still leave
                    // field 2's string in str3.
                    str = str3;
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    i = SafeParcelReader.readInt(parcel, header);
                    str = str3;
                    break;
                case 5:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    str = str3;
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    str = str3;
                    break;
            }
            str3 = str;
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // str3 supplies field 2 as the first argument; fields never seen stay null, 0 or false.
        return new zzgm(str3, str2, i, z);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzgm[size];
    }
}
