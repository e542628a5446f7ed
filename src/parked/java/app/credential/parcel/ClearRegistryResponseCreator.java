/*
 * Parcels a ClearRegistryResponse, whose only content is a boolean stored as field 1.
 * createFromParcel scans fields until the position reaches the Oooo00O bound, overwrites its flag
 * whenever id 1 turns up and skips the rest, then hands the bound to OooOOOO. writeToParcel writes
 * o0000O0 as id 1 between beginHeader and finishHeader.
 */
package app.credential.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identitycredentials.ClearRegistryResponse;

import parcel.ParcelFieldWriter;

public final class ClearRegistryResponseCreator implements Parcelable.Creator<ClearRegistryResponse> {

    @Override
    public ClearRegistryResponse createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.Oooo00O(parcel);
        boolean z = false;
        while (parcel.dataPosition() < validate) {
            int header = SafeParcelReader.OooOo(parcel);
            if (SafeParcelReader.OooOOOo(header) != 1) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                // A later copy of field 1 replaces an earlier one, and an absent field leaves the
                // false default.
                z = SafeParcelReader.OooOOo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, validate);
        return new ClearRegistryResponse(z);
    }

    @Override
    public ClearRegistryResponse[] newArray(int i) {
        return new ClearRegistryResponse[i];
    }

    public static void writeToParcel(ClearRegistryResponse clearRegistryResponse, Parcel parcel, int i) {
        int beginObjectHeader = ParcelFieldWriter.beginHeader(parcel);
        ParcelFieldWriter.writeBoolean(parcel, 1, clearRegistryResponse.o0000O0());
        ParcelFieldWriter.finishHeader(parcel, beginObjectHeader);
    }
}
