/*
 * Decodes a zzhg from an int (field 2), a long (field 3) and a typed list of zzgq (field 4), with
 * each list element parsed by zzgq.CREATOR.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzgq;
import com.google.android.gms.wearable.internal.zzhg;

import java.util.ArrayList;

/**
 * Parcelable creator for {@link zzhg}.
 */
public final class ListAndLongParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // p stays null unless field 4 is present, so zzhg can receive a null list rather than an
        // empty one.
        ArrayList p = null;
        int read = 0;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        long m = 0;
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    read = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    m = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    p = SafeParcelReader.createTypedList(parcel, header, zzgq.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, valid);
        // Constructor order matches the field ids; a parcel with only field 3 = 100 yields zzhg(0,
        // 100, null).
        return new zzhg(read, m, p);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzhg[size];
    }
}
