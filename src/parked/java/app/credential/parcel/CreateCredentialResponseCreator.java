/*
 * Turns a CreateCredentialResponse into parcel fields and back, with a string under id 1 and a
 * Bundle under id 2. The reader loops up to the bound from Oooo00O, branches on each header's id,
 * skips anything else, and passes the bound to OooOOOO before building the response. The writer
 * emits o0000O0O as id 1 and o0000O0 as id 2, mirroring the reader.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;

import parcel.ParcelFieldWriter;

public final class CreateCredentialResponseCreator implements Parcelable.Creator<CreateCredentialResponse> {

    @Override
    public CreateCredentialResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        String str = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            int id = SafeParcelReader.OooOOOo(header);
            if (id == 1) {
                str = SafeParcelReader.OooOO0(parcel, header);
            } else if (id != 2) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                bundle = SafeParcelReader.OooO00o(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new CreateCredentialResponse(str, bundle);
    }

    @Override
    public CreateCredentialResponse[] newArray(int i) {
        return new CreateCredentialResponse[i];
    }

    public static void writeToParcel(CreateCredentialResponse createCredentialResponse, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeString(parcel, 1, createCredentialResponse.o0000O0O(), false);
        ParcelFieldWriter.writeBundle(parcel, 2, createCredentialResponse.o0000O0(), false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
