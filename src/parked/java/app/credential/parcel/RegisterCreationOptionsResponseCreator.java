/*
 * Converts a RegisterCreationOptionsResponse to and from a SafeParcel object that carries no
 * fields. Writing produces only an empty object header. Reading consumes whatever fields a header
 * holds and then builds a new empty response.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse;

import safeparcel.ParcelWriter;

public final class RegisterCreationOptionsResponseCreator implements Parcelable.Creator<RegisterCreationOptionsResponse> {
    // No fields: writes an empty object header.
    public static void writeToParcel(RegisterCreationOptionsResponse registerCreationOptionsResponse, Parcel parcel, int i) {
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }

    @Override // android.os.Parcelable.Creator
    public RegisterCreationOptionsResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The id is read but not used: every field is skipped, because this type keeps no
            // data.
            SafeParcelReader.getFieldId(header);
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        // Still checked, so a skipped field that runs past the header's end fails the read.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RegisterCreationOptionsResponse();
    }

    @Override // android.os.Parcelable.Creator
    public RegisterCreationOptionsResponse[] newArray(int i) {
        return new RegisterCreationOptionsResponse[i];
    }
}
