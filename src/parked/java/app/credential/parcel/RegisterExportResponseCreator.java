/*
 * Converts a RegisterExportResponse to and from a SafeParcel object without fields. writeToParcel
 * writes only an object header, and createFromParcel skips all fields within that header and then
 * returns a new empty response.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.RegisterExportResponse;

import safeparcel.ParcelWriter;

public final class RegisterExportResponseCreator implements Parcelable.Creator<RegisterExportResponse> {
    // No fields: writes an empty object header.
    public static void writeToParcel(RegisterExportResponse registerExportResponse, Parcel parcel, int i) {
        // Nothing is written between begin and finish, so the header encloses zero fields.
        ParcelWriter.finishObjectHeader(parcel, ParcelWriter.beginObjectHeader(parcel));
    }

    @Override // android.os.Parcelable.Creator
    public RegisterExportResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            SafeParcelReader.getFieldId(header);
            // Each field is skipped whatever its id, so no extra data reaches the object.
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RegisterExportResponse();
    }

    @Override // android.os.Parcelable.Creator
    public RegisterExportResponse[] newArray(int i) {
        return new RegisterExportResponse[i];
    }
}
