/*
 * Writes and reads a CreateRestoreCredentialRequest in safe-parcel form, with one Bundle field
 * whose id is 1. writeToParcel writes instance.o0000O0() as that field. createFromParcel walks the
 * headers until the end offset, keeps field 1, skips any other field and then checks that the
 * parcel ends where expected.
 */
package identity.factory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator class for {@link CreateRestoreCredentialRequest} */
public final class CreateTorvoToRequestCreator
        implements Parcelable.Creator<CreateRestoreCredentialRequest> {

    /** Writes data into parcel */
    public static void writeToParcel(CreateRestoreCredentialRequest instance, Parcel out, int flags) {
        // The value returned as start is given to OooO0O0 after the field is written, so the two
        // calls enclose field 1.
        int start = o0000o0.OooO00o_2.OooO00o(out);
        o0000o0.OooO00o_2.OooO0o0(out, 1, instance.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(out, start);
    }

    /** Creates create restore credential request from the provided parcel */
    @Override
    public CreateRestoreCredentialRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // If field 1 is missing the request gets a null Bundle; if it repeats, the last one wins.
        Bundle credential = null;
        while (parcel.dataPosition() < end) {
            int token = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(token)) {
                case 1:
                    credential = SafeParcelReader.createBundle(parcel, token);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, token);
            }
        }

        // Reading must stop exactly at end, or this check fails.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CreateRestoreCredentialRequest(credential);
    }

    @Override
    public CreateRestoreCredentialRequest[] newArray(int size) {
        return new CreateRestoreCredentialRequest[size];
    }
}
