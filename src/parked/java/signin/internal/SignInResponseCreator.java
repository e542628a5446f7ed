/*
 * Rebuilds a zak from a tagged parcel: field 1 is an int, field 2 a ConnectionResult and field 3 a
 * nested zay. Ids here start at 1, and unknown ones are skipped.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zay;
import com.google.android.gms.signin.internal.zak;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        ConnectionResult connectionResult = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        zay payload = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    value = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    // Nested objects are parsed in place by their own CREATOR, within the size
                    // given in their field header.
                    payload = (zay) SafeParcelReader.createParcelable(parcel, header, zay.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // With an empty object the result is zak(0, null, null); each present field replaces only
        // its own default.
        return new zak(value, connectionResult, payload);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zak[size];
    }
}
