/*
 * Carries a ClearExportResponse across a parcel as one boolean in field 1. Reading stops at the
 * bound returned by Oooo00O and ignores ids other than 1. Writing places the boolean from o0000O0
 * under id 1 inside a begin/finish header pair, which is the layout the reader expects.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ClearExportResponse;

import parcel.ParcelFieldWriter;

public final class ClearExportResponseCreator implements Parcelable.Creator<ClearExportResponse> {

    @Override
    public ClearExportResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // If field 1 appears twice, the later value wins because each read overwrites z; if it
        // never appears, false is used.
        boolean z = false;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            if (SafeParcelReader.OooOOOo(header) != 1) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                z = SafeParcelReader.OooOOo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new ClearExportResponse(z);
    }

    @Override
    public ClearExportResponse[] newArray(int i) {
        return new ClearExportResponse[i];
    }

    public static void writeToParcel(ClearExportResponse clearExportResponse, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeBoolean(parcel, 1, clearExportResponse.o0000O0());
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
