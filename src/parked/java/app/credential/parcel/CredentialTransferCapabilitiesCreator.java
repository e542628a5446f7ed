/*
 * Reads and writes CredentialTransferCapabilities, which holds one Bundle in field 1. The reader
 * walks fields until the position reaches the bound from Oooo00O, stores the Bundle when id 1
 * appears, skips every other id, then passes the bound to OooOOOO. The writer puts o0000O0 under
 * id 1 inside a begin/finish header pair.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities;

import parcel.ParcelFieldWriter;

public final class CredentialTransferCapabilitiesCreator implements Parcelable.Creator<CredentialTransferCapabilities> {

    @Override
    public CredentialTransferCapabilities createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // Stays null if the parcel holds no field 1, and the constructor then receives null.
        Bundle bundle = null;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            if (SafeParcelReader.OooOOOo(header) != 1) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                bundle = SafeParcelReader.OooO00o(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new CredentialTransferCapabilities(bundle);
    }

    @Override
    public CredentialTransferCapabilities[] newArray(int i) {
        return new CredentialTransferCapabilities[i];
    }

    public static void writeToParcel(CredentialTransferCapabilities credentialTransferCapabilities, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeBundle(parcel, 1, credentialTransferCapabilities.o0000O0(), false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
