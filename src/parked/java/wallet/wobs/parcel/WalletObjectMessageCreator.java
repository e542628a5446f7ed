/*
 * Rebuilds a WalletObjectMessage from a parcel. Fields 2 and 3 are the header and body strings,
 * field 4 is a nested TimeInterval, and fields 5 and 6 are two nested UriData objects, one for an
 * action and one for an image.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.TimeInterval;
import com.google.android.gms.wallet.wobs.UriData;
import com.google.android.gms.wallet.wobs.WalletObjectMessage;

public final class WalletObjectMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // The local named header holds message text, while the per-field header from OooOo is kept
        // in fieldHeader; the two must not be swapped.
        String header = null;
        String body = null;
        TimeInterval timeInterval = null;
        UriData actionUri = null;
        UriData imageUri = null;
        while (parcel.dataPosition() < end) {
            int fieldHeader = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(fieldHeader);
            if (fieldId == 2) {
                header = SafeParcelReader.OooOO0(parcel, fieldHeader);
            } else if (fieldId == 3) {
                body = SafeParcelReader.OooOO0(parcel, fieldHeader);
            } else if (fieldId == 4) {
                timeInterval = (TimeInterval) SafeParcelReader.OooO(parcel, fieldHeader, TimeInterval.CREATOR);
            } else if (fieldId == 5) {
                actionUri = (UriData) SafeParcelReader.OooO(parcel, fieldHeader, UriData.CREATOR);
            } else if (fieldId != 6) {
                // Numbers 2 to 5 are handled above. Anything other than 6 goes to Oooo000, and 6
                // alone reaches the else that reads imageUri.
                SafeParcelReader.Oooo000(parcel, fieldHeader);
            } else {
                imageUri = (UriData) SafeParcelReader.OooO(parcel, fieldHeader, UriData.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Unset nested objects stay null. Fields 5 and 6 share UriData.CREATOR, so only the field
        // number separates actionUri from imageUri.
        return new WalletObjectMessage(header, body, timeInterval, actionUri, imageUri);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WalletObjectMessage[size];
    }
}
