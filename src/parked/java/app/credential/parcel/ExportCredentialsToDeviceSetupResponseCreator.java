/*
 * Moves an ExportCredentialsToDeviceSetupResponse through a parcel as a single Bundle tagged with
 * id 1. createFromParcel reads headers in a loop bounded by the Oooo00O result, keeps the Bundle
 * from id 1 and skips any other id. It finishes with OooOOOO before building the response, and
 * writeToParcel emits the Bundle from o0000O0 as id 1 between beginHeader and finishHeader.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse;

import parcel.ParcelFieldWriter;

public final class ExportCredentialsToDeviceSetupResponseCreator implements Parcelable.Creator<ExportCredentialsToDeviceSetupResponse> {

    @Override
    public ExportCredentialsToDeviceSetupResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            if (SafeParcelReader.OooOOOo(header) != 1) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                // A repeated id 1 replaces the earlier Bundle, and if id 1 never appears the
                // constructor gets null.
                bundle = SafeParcelReader.OooO00o(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new ExportCredentialsToDeviceSetupResponse(bundle);
    }

    @Override
    public ExportCredentialsToDeviceSetupResponse[] newArray(int i) {
        return new ExportCredentialsToDeviceSetupResponse[i];
    }

    public static void writeToParcel(ExportCredentialsToDeviceSetupResponse exportCredentialsToDeviceSetupResponse, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeBundle(parcel, 1, exportCredentialsToDeviceSetupResponse.o0000O0(), false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
