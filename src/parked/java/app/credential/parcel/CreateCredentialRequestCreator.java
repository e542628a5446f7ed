/*
 * Serializes a CreateCredentialRequest as six numbered fields: strings at ids 1, 4 and 5, Bundles
 * at 2 and 3, and a ResultReceiver at 6. createFromParcel fills one local per id in a switch,
 * skips unknown ids, and passes the locals to the constructor in id order. writeToParcel writes
 * the getters in the same id order. The reader depends only on ids, not on the order fields
 * appear, so each getter must go to the id whose local feeds the matching constructor argument.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CreateCredentialRequest;

import parcel.ParcelFieldWriter;

public final class CreateCredentialRequestCreator implements Parcelable.Creator<CreateCredentialRequest> {

    @Override
    public CreateCredentialRequest createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // Every local starts as null, so the constructor receives null for any id missing from the
        // parcel.
        String str = null;
        Bundle bundle = null;
        Bundle bundle2 = null;
        String str2 = null;
        String str3 = null;
        ResultReceiver resultReceiver = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 2:
                    bundle = SafeParcelReader.OooO00o(parcel, header);
                    break;
                case 3:
                    // Ids 2 and 3 decode a Bundle with the same reader call, so only the id tells
                    // them apart, and swapping them on the write side would silently swap the two
                    // bundles.
                    bundle2 = SafeParcelReader.OooO00o(parcel, header);
                    break;
                case 4:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    // The ResultReceiver is rebuilt through its own CREATOR, so it travels as a
                    // nested parcelable rather than a plain value.
                    resultReceiver = (ResultReceiver) SafeParcelReader.OooO(parcel, header, ResultReceiver.CREATOR);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new CreateCredentialRequest(str, bundle, bundle2, str2, str3, resultReceiver);
    }

    @Override
    public CreateCredentialRequest[] newArray(int i) {
        return new CreateCredentialRequest[i];
    }

    public static void writeToParcel(CreateCredentialRequest createCredentialRequest, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeString(parcel, 1, createCredentialRequest.o0000OO(), false);
        ParcelFieldWriter.writeBundle(parcel, 2, createCredentialRequest.o0000O0O(), false);
        ParcelFieldWriter.writeBundle(parcel, 3, createCredentialRequest.o0000O0(), false);
        ParcelFieldWriter.writeString(parcel, 4, createCredentialRequest.o000OO(), false);
        ParcelFieldWriter.writeString(parcel, 5, createCredentialRequest.o0000O(), false);
        // This nested parcelable write is the only one that receives the flags i; the string and
        // bundle writes take none.
        ParcelFieldWriter.writeParcelable(parcel, 6, createCredentialRequest.o0000OO0(), i, false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
