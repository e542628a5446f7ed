/*
 * Writes and reads a CreateRestoreCredentialResponse in safe-parcel form, with one Bundle field
 * whose id is 1. writeToParcel writes instance.o0000O0() as field 1. createFromParcel reads
 * headers up to the object's end offset, keeps field 1 and skips unknown fields. Before building
 * the response, it checks that reading stopped exactly at the end.
 */
package identity.factory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator class for {@link CreateRestoreCredentialResponse} */
public final class CreateTorvoToResponseCreator
        implements Parcelable.Creator<CreateRestoreCredentialResponse> {

    /** Writes data into parcel */
    public static void writeToParcel(
            CreateRestoreCredentialResponse instance, Parcel out, int flags) {
        // start goes back into OooO0O0 after field 1 is written; the two calls enclose the field.
        int start = o0000o0.OooO00o_2.OooO00o(out);
        o0000o0.OooO00o_2.OooO0o0(out, 1, instance.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(out, start);
    }

    /** Creates create restore credential response from the provided parcel */
    @Override
    public CreateRestoreCredentialResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // credential is null unless field 1 is present, and a repeated field 1 leaves the last
        // Bundle read.
        Bundle credential = null;
        while (parcel.dataPosition() < end) {
            int token = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(token)) {
                case 1:
                    credential = SafeParcelReader.createBundle(parcel, token);
                    break;
                default:
                    // Skipping unknown ids lets a parcel carry extra fields without breaking this
                    // reader.
                    SafeParcelReader.skipUnknownField(parcel, token);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CreateRestoreCredentialResponse(credential);
    }

    @Override
    public CreateRestoreCredentialResponse[] newArray(int size) {
        return new CreateRestoreCredentialResponse[size];
    }
}
