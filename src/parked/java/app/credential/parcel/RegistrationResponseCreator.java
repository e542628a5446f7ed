/*
 * Converts a RegistrationResponse to and from a SafeParcel object with no fields. The writer emits
 * an empty object header, and the reader discards every field inside one before returning a fresh
 * instance.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.RegistrationResponse;

import safeparcel.ParcelWriter;

public final class RegistrationResponseCreator implements Parcelable.Creator<RegistrationResponse> {
    // No fields: writes an empty object header.
    public static void writeToParcel(RegistrationResponse registrationResponse, Parcel parcel, int i) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }

    @Override // android.os.Parcelable.Creator
    public RegistrationResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // The loop still runs so that a parcel written with fields leaves dataPosition at the
        // header's end for whatever is read next.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            SafeParcelReader.getFieldId(header);
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RegistrationResponse();
    }

    @Override // android.os.Parcelable.Creator
    public RegistrationResponse[] newArray(int i) {
        return new RegistrationResponse[i];
    }
}
