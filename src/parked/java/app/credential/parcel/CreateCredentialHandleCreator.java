/*
 * Maps a CreateCredentialHandle onto a parcel as two nested parcelables: a PendingIntent under id
 * 1 and a CreateCredentialResponse under id 2. Reading decodes each one with that type's own
 * CREATOR through SafeParcelReader.OooO, then casts the result to the field's type. Writing passes
 * the flags i into writeParcelable, so both nested objects are written with the same flags the
 * handle received.
 */
package app.credential.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CreateCredentialHandle;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;

import parcel.ParcelFieldWriter;

public final class CreateCredentialHandleCreator implements Parcelable.Creator<CreateCredentialHandle> {

    @Override
    public CreateCredentialHandle createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        PendingIntent pendingIntent = null;
        CreateCredentialResponse createCredentialResponse = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            int id = SafeParcelReader.OooOOOo(header);
            if (id == 1) {
                pendingIntent = (PendingIntent) SafeParcelReader.OooO(parcel, header, PendingIntent.CREATOR);
            } else if (id != 2) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                createCredentialResponse = (CreateCredentialResponse) SafeParcelReader.OooO(parcel, header, CreateCredentialResponse.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        // Either argument may be null when its field was absent from the parcel.
        return new CreateCredentialHandle(pendingIntent, createCredentialResponse);
    }

    @Override
    public CreateCredentialHandle[] newArray(int i) {
        return new CreateCredentialHandle[i];
    }

    public static void writeToParcel(CreateCredentialHandle createCredentialHandle, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        // Id 1 must stay the PendingIntent, because the reader decodes id 1 with
        // PendingIntent.CREATOR and id 2 with CreateCredentialResponse.CREATOR.
        ParcelFieldWriter.writeParcelable(parcel, 1, createCredentialHandle.o0000O0O(), i, false);
        ParcelFieldWriter.writeParcelable(parcel, 2, createCredentialHandle.o0000O0(), i, false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
