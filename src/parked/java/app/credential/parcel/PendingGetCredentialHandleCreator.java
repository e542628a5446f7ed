/*
 * Converts a PendingGetCredentialHandle to and from the SafeParcel layout of a Parcel, with a
 * PendingIntent as field 1. writeToParcel writes the intent from o0000O0() between the two object
 * header calls and passes the flags i through. createFromParcel scans fields up to the header's
 * end, rebuilds field 1 with PendingIntent.CREATOR and skips any unknown id.
 */
package app.credential.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;

import safeparcel.ParcelWriter;

public final class PendingGetCredentialHandleCreator implements Parcelable.Creator<PendingGetCredentialHandle> {
    // Field 1 holds the pending intent.
    public static void writeToParcel(PendingGetCredentialHandle pendingGetCredentialHandle, Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeParcelable(parcel, 1, pendingGetCredentialHandle.o0000O0(), i, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public PendingGetCredentialHandle createFromParcel(Parcel parcel) {
        // Remains null when field 1 is missing, and the handle is then built around a null intent.
        PendingIntent pendingIntent = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PendingGetCredentialHandle(pendingIntent);
    }

    @Override // android.os.Parcelable.Creator
    public PendingGetCredentialHandle[] newArray(int i) {
        // Every slot starts null; Parcelable.Creator needs this method to build typed arrays.
        return new PendingGetCredentialHandle[i];
    }
}
