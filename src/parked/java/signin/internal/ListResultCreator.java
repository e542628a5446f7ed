/*
 * Reads field 1 as a list of strings and field 2 as a single string, skips all other ids, and
 * passes both values to zag.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

/**
 * Creates {@link zag} instances from parcels.
 */
public final class ListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList strings = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    strings = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // Either value stays null when its field is absent; a parcel with only field 2 gives
        // zag(null, str).
        return new zag(strings, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
