/*
 * Rebuilds a Credential from a parcel and writes one back, using numbered fields where id 1 holds
 * a string and id 2 holds a Bundle. createFromParcel reads one header per field until the position
 * reaches the bound returned by Oooo00O, then acts on that header's id. writeToParcel emits the
 * same two ids between beginHeader and finishHeader, so reader and writer must keep the ids in
 * step.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.Credential;

import parcel.ParcelFieldWriter;

public final class CredentialCreator implements Parcelable.Creator<Credential> {

    @Override
    public Credential createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        Bundle bundle = null;
        String str = null;
        // Fields may arrive in any order. An id other than 1 or 2 goes to Oooo000 and is skipped,
        // and a field that never arrives leaves its local null.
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
        return new Credential(str, bundle);
    }

    @Override
    public Credential[] newArray(int i) {
        return new Credential[i];
    }

    public static void writeToParcel(Credential credential, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeString(parcel, 1, credential.o0000O0O(), false);
        ParcelFieldWriter.writeBundle(parcel, 2, credential.o0000O0(), false);
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
