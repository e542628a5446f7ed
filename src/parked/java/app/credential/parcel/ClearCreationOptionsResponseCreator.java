/*
 * Converts a ClearCreationOptionsResponse to and from a parcel, with its single boolean stored as
 * field 1. createFromParcel walks the fields up to the bound from Oooo00O, keeps the value of
 * field 1, skips other ids, then passes that bound to OooOOOO before building the response.
 * writeToParcel wraps the one boolean between beginHeader and finishHeader.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse;

import parcel.ParcelFieldWriter;

public final class ClearCreationOptionsResponseCreator implements Parcelable.Creator<ClearCreationOptionsResponse> {

    @Override
    public ClearCreationOptionsResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        // Defaults to false, so a parcel without field 1 yields a response built with false.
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
        return new ClearCreationOptionsResponse(z);
    }

    @Override
    public ClearCreationOptionsResponse[] newArray(int i) {
        return new ClearCreationOptionsResponse[i];
    }

    public static void writeToParcel(ClearCreationOptionsResponse clearCreationOptionsResponse, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeBoolean(parcel, 1, clearCreationOptionsResponse.o0000O0());
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
