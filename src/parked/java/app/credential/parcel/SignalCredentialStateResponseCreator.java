/*
 * Converts a SignalCredentialStateResponse to and from a SafeParcel object that holds no fields.
 * The writer emits an empty object header. The reader skips every field the header encloses,
 * checks that it stopped at the header's end and returns a new empty response.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse;

import safeparcel.ParcelWriter;

public final class SignalCredentialStateResponseCreator implements Parcelable.Creator<SignalCredentialStateResponse> {
    // No fields: writes an empty object header.
    public static void writeToParcel(SignalCredentialStateResponse signalCredentialStateResponse, Parcel parcel, int i) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }

    @Override // android.os.Parcelable.Creator
    public SignalCredentialStateResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Exits once dataPosition reaches the end returned by validateObjectHeader; with an empty
        // header the loop body never runs.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            SafeParcelReader.getFieldId(header);
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignalCredentialStateResponse();
    }

    @Override // android.os.Parcelable.Creator
    public SignalCredentialStateResponse[] newArray(int i) {
        return new SignalCredentialStateResponse[i];
    }
}
