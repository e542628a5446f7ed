/*
 * Decodes a zzs from a boolean at field id 1 and a list at id 2 read by SafeParcelReader.OooOO0o,
 * skipping unknown ids.
 */
package app.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzs;

import java.util.ArrayList;

/**
 * Parcelable creator for {@link zzs}.
 */
public final class ListFlagParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Without field 2, p stays null, and without field 1, z stays false, so an empty object
        // yields zzs(false, null).
        ArrayList p = null;
        boolean z = false;
        int valid = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < valid) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    p = SafeParcelReader.OooOO0o(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd confirms that the loop stopped exactly at the object's declared end.
        SafeParcelReader.ensureAtEnd(parcel, valid);
        return new zzs(z, p);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzs[size];
    }
}
