/*
 * Reads a LabelValue from a parcel by walking field headers up to the end position. Field 2 sets
 * the label, field 3 the value, and every other number goes to Oooo000.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.LabelValue;

public final class LabelValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Either string stays null if its field is missing. A repeated field keeps the last value
        // read.
        String label = null;
        String value = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    label = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    value = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new LabelValue(label, value);
    }

    @Override
    public final Object[] newArray(int size) {
        // newArray sizes typed LabelValue arrays for Parcel's array readers, such as the list read
        // in LabelValueRowCreator.
        return new LabelValue[size];
    }
}
