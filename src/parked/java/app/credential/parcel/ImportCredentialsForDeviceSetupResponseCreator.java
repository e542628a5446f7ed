/*
 * Converts an ImportCredentialsForDeviceSetupResponse to and from the SafeParcel layout of a
 * Parcel, carrying a single Bundle as field 1. writeToParcel writes the bundle from o0000O0()
 * inside an object header. createFromParcel loops over field headers up to the header's end, reads
 * field 1 as a bundle and skips the rest.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse;

import safeparcel.ParcelWriter;

public final class ImportCredentialsForDeviceSetupResponseCreator implements Parcelable.Creator<ImportCredentialsForDeviceSetupResponse> {
    // Field 1 holds the response bundle.
    public static void writeToParcel(ImportCredentialsForDeviceSetupResponse importCredentialsForDeviceSetupResponse, Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        // Unlike the parcelable writes in the other creators, writeBundle takes no flags, so i
        // goes unused here.
        ParcelWriter.writeBundle(parcel, 1, importCredentialsForDeviceSetupResponse.o0000O0(), false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public ImportCredentialsForDeviceSetupResponse createFromParcel(Parcel parcel) {
        // A parcel without field 1 yields a response that holds a null bundle.
        Bundle bundle = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Fails the read if the last field ran past the end recorded by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ImportCredentialsForDeviceSetupResponse(bundle);
    }

    @Override // android.os.Parcelable.Creator
    public ImportCredentialsForDeviceSetupResponse[] newArray(int i) {
        return new ImportCredentialsForDeviceSetupResponse[i];
    }
}
