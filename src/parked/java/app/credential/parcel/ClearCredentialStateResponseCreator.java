/*
 * Serializes a ClearCredentialStateResponse, which has no fields of its own. createFromParcel
 * moves past any fields present up to the bound from Oooo00O and discards them. It then passes
 * that bound to OooOOOO before returning a new empty response, while writeToParcel produces a
 * header with no content.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse;

import parcel.ParcelFieldWriter;

public final class ClearCredentialStateResponseCreator implements Parcelable.Creator<ClearCredentialStateResponse> {

    @Override
    public ClearCredentialStateResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // The response has no fields, so every field is skipped.
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            SafeParcelReader.OooOOOo(header);
            SafeParcelReader.Oooo000(parcel, header);
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new ClearCredentialStateResponse();
    }

    @Override
    public ClearCredentialStateResponse[] newArray(int i) {
        return new ClearCredentialStateResponse[i];
    }

    public static void writeToParcel(ClearCredentialStateResponse clearCredentialStateResponse, Parcel parcel, int i) {
        // Only the opening and closing of the object are written, so this class's own reader finds
        // no field headers to skip.
        ParcelFieldWriter.finishHeader(parcel, ParcelFieldWriter.beginHeader(parcel));
    }
}
