/*
 * Reads fields 1 and 2 as ints and field 3 as an Intent from a tagged parcel, and passes them to
 * zaa in that order.
 */
package signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zaa;

/**
 * Creates {@link zaa} instances from parcels.
 */
public final class SignInIntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Intent intent = null;
        int second = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int first = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    intent = (Intent) SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // first and second map strictly to fields 1 and 2; a parcel holding only field 2 set to 5
        // yields zaa(0, 5, null).
        return new zaa(first, second, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}
