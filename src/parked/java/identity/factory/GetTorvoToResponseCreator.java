/*
 * Writes and reads a GetRestoreCredentialResponse in safe-parcel form, with one Bundle field whose
 * id is 1. writeToParcel writes instance.o0000O0() as field 1. createFromParcel walks the headers
 * up to the end offset, keeps field 1 and skips any other field, then checks that reading ended
 * exactly at the end.
 */
package identity.factory;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator for GetRestoreCredentialResponse class.
 */
public final class GetTorvoToResponseCreator
        implements Parcelable.Creator<GetRestoreCredentialResponse> {

    /** Writes GetRestoreCredentialResponse into parcel */
    public static void writeToParcel(
            GetRestoreCredentialResponse instance, Parcel out, int flags) {
        // The start value is passed back to OooO0O0 after the field is written, so the two calls
        // enclose field 1.
        int start = o0000o0.OooO00o_2.OooO00o(out);
        o0000o0.OooO00o_2.OooO0o0(out, 1, instance.o0000O0(), false);
        o0000o0.OooO00o_2.OooO0O0(out, start);
    }

    @Override
    public GetRestoreCredentialResponse createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // credential stays null when field 1 is absent, and the response is then built with null;
        // if field 1 repeats, the last Bundle is used.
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

        // A parcel whose fields overrun or fall short of end fails here.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetRestoreCredentialResponse(credential);
    }

    @Override
    public GetRestoreCredentialResponse[] newArray(int size) {
        return new GetRestoreCredentialResponse[size];
    }
}
