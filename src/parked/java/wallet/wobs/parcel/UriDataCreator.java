/*
 * Reads UriData from a parcel. Field 2 is the URI string and field 3 its description; all other
 * field numbers are passed to Oooo000.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.UriData;

public final class UriDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String uri = null;
        String description = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 2) {
                uri = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldId != 3) {
                // Numbers other than 2 and 3 go to Oooo000, and 3 alone reaches the else branch
                // that sets description.
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                description = SafeParcelReader.OooOO0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The URI is kept as a plain string, and both values stay null when their fields are
        // absent.
        return new UriData(uri, description);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UriData[size];
    }
}
