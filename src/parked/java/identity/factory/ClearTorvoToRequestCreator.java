/*
 * Writes and reads a ClearRestoreCredentialRequest in safe-parcel form, with a single Bundle field
 * whose id is 1. createFromParcel reads headers up to the object's end offset, keeps field 1,
 * skips any other field and then checks that it stopped at the end.
 */
package identity.factory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.blockstore.restorecredential.ClearRestoreCredentialRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Creator class for {@link ClearRestoreCredentialRequest} */
public final class ClearTorvoToRequestCreator
        implements Parcelable.Creator<ClearRestoreCredentialRequest> {

    /** Writes data into parcel */
    public static void writeToParcel(
            ClearRestoreCredentialRequest instance, Parcel out, int flags) {
        // start is passed back to OooO0O0 once field 1 has been written, so these two calls
        // bracket the field.
        int start = o0000o0.OooO00o_2.OooO00o(out);
        // The field id 1 written here is the id createFromParcel looks for below.
        o0000o0.OooO00o_2.OooO0o0(out, 1, instance.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(out, start);
    }

    /** Creates clear restore request from the provided parcel */
    @Override
    public ClearRestoreCredentialRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // credential stays null if field 1 never appears, and the request is then built with null;
        // a repeated field 1 keeps the last Bundle.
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

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ClearRestoreCredentialRequest(credential);
    }

    @Override
    public ClearRestoreCredentialRequest[] newArray(int size) {
        return new ClearRestoreCredentialRequest[size];
    }
}
