/*
 * Converts a SignalCredentialStateRequest to and from the SafeParcel layout of a Parcel, with two
 * strings and a Bundle as fields 1 to 3. writeToParcel writes o000OO(), o0000O0() and o0000O0O()
 * in that order inside one object header. createFromParcel accepts the fields in any order and
 * assigns each one by its id.
 */
package app.credential.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.SignalCredentialStateRequest;

import safeparcel.ParcelWriter;

public final class SignalCredentialStateRequestCreator implements Parcelable.Creator<SignalCredentialStateRequest> {
    // Fields 1 and 2 are strings, field 3 is a bundle.
    public static void writeToParcel(SignalCredentialStateRequest signalCredentialStateRequest, Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, signalCredentialStateRequest.o000OO(), false);
        ParcelWriter.writeString(parcel, 2, signalCredentialStateRequest.o0000O0(), false);
        ParcelWriter.writeBundle(parcel, 3, signalCredentialStateRequest.o0000O0O(), false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public SignalCredentialStateRequest createFromParcel(Parcel parcel) {
        // Each of the three locals stays null when its field is absent, and a repeated id keeps
        // the last value read.
        Bundle bundle = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Ids other than 1, 2 and 3 are skipped, so extra fields do not stop the
                        // read.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        bundle = SafeParcelReader.createBundle(parcel, header);
                    }
                } else {
                    str2 = SafeParcelReader.createString(parcel, header);
                }
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // str comes from field 1 and str2 from field 2; swapping them here would swap the two
        // strings after a write and read.
        return new SignalCredentialStateRequest(str, str2, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public SignalCredentialStateRequest[] newArray(int i) {
        return new SignalCredentialStateRequest[i];
    }
}
