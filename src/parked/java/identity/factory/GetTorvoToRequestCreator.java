/*
 * Writes and reads a GetRestoreCredentialRequest in safe-parcel form, with one Bundle field whose
 * id is 1. writeToParcel writes instance.o0000O0() as field 1. createFromParcel reads headers
 * until the end offset, keeps field 1, skips any other field and then checks that it is at the
 * end.
 */
package identity.factory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for GetRestoreCredentialRequest class.
 */
public final class GetTorvoToRequestCreator
        implements Parcelable.Creator<GetRestoreCredentialRequest> {

    public static void writeToParcel(
            GetRestoreCredentialRequest instance, Parcel out, int flags) {
        // start is handed to OooO0O0 once field 1 is written, so these calls bracket it.
        int start = o0000o0.OooO00o_2.OooO00o(out);
        o0000o0.OooO00o_2.OooO0o0(out, 1, instance.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(out, start);
    }

    @Override
    public GetRestoreCredentialRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A missing field 1 leaves credential null for the constructor; a repeated one keeps the
        // last Bundle.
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
        return new GetRestoreCredentialRequest(credential);
    }

    @Override
    public GetRestoreCredentialRequest[] newArray(int size) {
        return new GetRestoreCredentialRequest[size];
    }
}
