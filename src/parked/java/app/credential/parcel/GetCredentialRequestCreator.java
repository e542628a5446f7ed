/*
 * Serializes a GetCredentialRequest as four fields: a typed list of CredentialOption at id 1, a
 * Bundle at id 2, a string at id 3 and a ResultReceiver at id 4. The reader decodes each list
 * element through CredentialOption.CREATOR and the receiver through ResultReceiver.CREATOR. The
 * writer sends o0000O0 as the list, o0000O0O as the bundle, o000OO as the string and o0000O as the
 * receiver, under those same ids.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CredentialOption;
import com.google.android.gms.identitycredentials.GetCredentialRequest;

import java.util.ArrayList;

import parcel.ParcelFieldWriter;

public final class GetCredentialRequestCreator implements Parcelable.Creator<GetCredentialRequest> {

    @Override
    public GetCredentialRequest createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // Filled by OooOOO with the element creator; it stays null if id 1 is absent, so the
        // constructor can receive a null list.
        ArrayList arrayList = null;
        Bundle bundle = null;
        String str = null;
        ResultReceiver resultReceiver = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            int id = SafeParcelReader.OooOOOo(header);
            if (id == 1) {
                arrayList = SafeParcelReader.OooOOO(parcel, header, CredentialOption.CREATOR);
            } else if (id == 2) {
                bundle = SafeParcelReader.OooO00o(parcel, header);
            } else if (id == 3) {
                str = SafeParcelReader.OooOO0(parcel, header);
            } else if (id != 4) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                resultReceiver = (ResultReceiver) SafeParcelReader.OooO(parcel, header, ResultReceiver.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new GetCredentialRequest(arrayList, bundle, str, resultReceiver);
    }

    @Override
    public GetCredentialRequest[] newArray(int i) {
        return new GetCredentialRequest[i];
    }

    public static void writeToParcel(GetCredentialRequest getCredentialRequest, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeTypedList(parcel, 1, getCredentialRequest.o0000O0(), false);
        ParcelFieldWriter.writeBundle(parcel, 2, getCredentialRequest.o0000O0O(), false);
        ParcelFieldWriter.writeString(parcel, 3, getCredentialRequest.o000OO(), false);
        // The flags i go only to the ResultReceiver write, since writeTypedList here takes no
        // flags argument.
        ParcelFieldWriter.writeParcelable(parcel, 4, getCredentialRequest.o0000O(), i, false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
