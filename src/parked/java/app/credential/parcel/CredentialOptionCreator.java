/*
 * Parcels a CredentialOption as six fields: strings at ids 1, 4, 5 and 6, and Bundles at ids 2 and
 * 3. createFromParcel collects them in a switch, skips unknown ids, then calls the constructor
 * with the values in id order 1 to 6. writeToParcel writes the getters under the same ids between
 * beginHeader and finishHeader.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CredentialOption;

import parcel.ParcelFieldWriter;

public final class CredentialOptionCreator implements Parcelable.Creator<CredentialOption> {

    @Override
    public CredentialOption createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // Ids 1, 5 and 6 all start from one shared string literal rather than null, while id 4 and
        // both bundles start as null. A parcel missing field 1, 5 or 6 therefore never gives null
        // for it, though a missing field 4 does.
        String str = "";
        String str2 = str;
        String str3 = str2;
        Bundle bundle = null;
        Bundle bundle2 = null;
        String str4 = null;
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
                    bundle2 = SafeParcelReader.OooO00o(parcel, header);
                    break;
                case 4:
                    str4 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        // Arguments follow id order, so str4 (id 4) sits between bundle2 and str2 even though str2
        // and str3 were declared before it.
        return new CredentialOption(str, bundle, bundle2, str4, str2, str3);
    }

    @Override
    public CredentialOption[] newArray(int i) {
        return new CredentialOption[i];
    }

    public static void writeToParcel(CredentialOption credentialOption, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeString(parcel, 1, credentialOption.o0000OO(), false);
        ParcelFieldWriter.writeBundle(parcel, 2, credentialOption.o0000O0O(), false);
        ParcelFieldWriter.writeBundle(parcel, 3, credentialOption.o0000O0(), false);
        ParcelFieldWriter.writeString(parcel, 4, credentialOption.o0000O(), false);
        ParcelFieldWriter.writeString(parcel, 5, credentialOption.o0000OO0(), false);
        ParcelFieldWriter.writeString(parcel, 6, credentialOption.o000OO(), false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
