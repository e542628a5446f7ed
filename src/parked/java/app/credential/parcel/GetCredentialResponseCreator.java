/*
 * Converts a GetCredentialResponse to and from the SafeParcel layout of a Parcel, with the nested
 * Credential as field 1. writeToParcel wraps the value of o0000O0() in an object header.
 * createFromParcel reads only within that header, takes field 1 through Credential.CREATOR and
 * skips any other id.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.Credential;
import com.google.android.gms.identitycredentials.GetCredentialResponse;

import safeparcel.ParcelWriter;

public final class GetCredentialResponseCreator implements Parcelable.Creator<GetCredentialResponse> {
    // Field 1 holds the credential.
    public static void writeToParcel(GetCredentialResponse getCredentialResponse, Parcel parcel, int i) {
        // Pass this start position to finishObjectHeader only after the last field has been
        // written, so the header spans every field.
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeParcelable(parcel, 1, getCredentialResponse.o0000O0(), i, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public GetCredentialResponse createFromParcel(Parcel parcel) {
        // Stays null if field 1 never appears, and the response is then built with a null
        // credential; if field 1 appears twice, the later value wins.
        Credential credential = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                credential = (Credential) SafeParcelReader.createParcelable(parcel, header, Credential.CREATOR);
            }
        }
        // Throws if reading went past the end recorded by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetCredentialResponse(credential);
    }

    @Override // android.os.Parcelable.Creator
    public GetCredentialResponse[] newArray(int i) {
        return new GetCredentialResponse[i];
    }
}
