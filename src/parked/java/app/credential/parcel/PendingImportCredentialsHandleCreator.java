/*
 * Converts a PendingImportCredentialsHandle to and from the SafeParcel layout of a Parcel, using
 * the same shape as the get-credential handle: one PendingIntent as field 1. writeToParcel frames
 * the intent from o0000O0() with an object header. createFromParcel reads fields until the
 * header's end, keeps field 1 and skips the others.
 */
package app.credential.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;

import safeparcel.ParcelWriter;

public final class PendingImportCredentialsHandleCreator implements Parcelable.Creator<PendingImportCredentialsHandle> {
    // Field 1 holds the pending intent.
    public static void writeToParcel(PendingImportCredentialsHandle pendingImportCredentialsHandle, Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        // The flags i are forwarded, so the PendingIntent is written with the caller's flags.
        ParcelWriter.writeParcelable(parcel, 1, pendingImportCredentialsHandle.o0000O0(), i, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    @Override // android.os.Parcelable.Creator
    public PendingImportCredentialsHandle createFromParcel(Parcel parcel) {
        PendingIntent pendingIntent = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Unknown ids are skipped rather than rejected, so a parcel that carries extra fields
            // can still be read.
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PendingImportCredentialsHandle(pendingIntent);
    }

    @Override // android.os.Parcelable.Creator
    public PendingImportCredentialsHandle[] newArray(int i) {
        return new PendingImportCredentialsHandle[i];
    }
}
