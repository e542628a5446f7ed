/*
 * Reads and writes a ClearCredentialStateRequest, which carries no data on the parcel. Reading
 * still consumes every field up to the bound from Oooo00O before calling OooOOOO, so a parcel with
 * extra fields leaves the position after them. Writing emits only an empty object header.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ClearCredentialStateRequest;

import parcel.ParcelFieldWriter;

public final class ClearCredentialStateRequestCreator implements Parcelable.Creator<ClearCredentialStateRequest> {

    @Override
    public ClearCredentialStateRequest createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // The request has no fields, so every field is skipped.
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            SafeParcelReader.OooOOOo(header);
            SafeParcelReader.Oooo000(parcel, header);
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new ClearCredentialStateRequest();
    }

    @Override
    public ClearCredentialStateRequest[] newArray(int i) {
        return new ClearCredentialStateRequest[i];
    }

    public static void writeToParcel(ClearCredentialStateRequest clearCredentialStateRequest, Parcel parcel, int i) {
        // The result of beginHeader goes straight to finishHeader, so nothing is written between
        // the two ends, which matches a reader that expects no fields.
        ParcelFieldWriter.finishHeader(parcel, ParcelFieldWriter.beginHeader(parcel));
    }
}
