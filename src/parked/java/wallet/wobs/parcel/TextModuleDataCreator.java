/*
 * Reads TextModuleData from a parcel by walking its field headers up to the end position. Field 2
 * gives the header text, field 3 gives the body, and any other number goes to Oooo000.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.TextModuleData;

public final class TextModuleDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Both strings stay null when their fields are absent. Field 1, if present, falls to the
        // default branch like any other unmatched number.
        String header = null;
        String body = null;
        while (parcel.dataPosition() < end) {
            int fieldHeader = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(fieldHeader)) {
                case 2:
                    header = SafeParcelReader.OooOO0(parcel, fieldHeader);
                    break;
                case 3:
                    body = SafeParcelReader.OooOO0(parcel, fieldHeader);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, fieldHeader);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new TextModuleData(header, body);
    }

    @Override
    public final Object[] newArray(int size) {
        // newArray lets Parcel build typed arrays of TextModuleData.
        return new TextModuleData[size];
    }
}
