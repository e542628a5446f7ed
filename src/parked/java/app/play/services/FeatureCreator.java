/*
 * Rebuilds a Feature from a Parcel by reading id-tagged fields up to the end position and passing
 * them to the constructor in id order.
 */
package app.play.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.Oooo00O(parcel);
        int i = 0;
        // Absent fields default to a null string, 0 for the int, -1 for the long and false for the
        // boolean.
        long j = -1;
        boolean z = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // Ids 1 to 4 fill the string, int, long and boolean in turn; any other id goes to
            // Oooo000 and is not assigned.
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 1) {
                str = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldId == 2) {
                i = SafeParcelReader.OooOoO(parcel, header);
            } else if (fieldId == 3) {
                j = SafeParcelReader.OooOoo0(parcel, header);
            } else if (fieldId == 4) {
                z = SafeParcelReader.OooOOo0(parcel, header);
            } else {
                SafeParcelReader.Oooo000(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new Feature(str, i, j, z);
    }

    @Override
    public final Object[] newArray(int i) {
        // Every slot of the new array starts null.
        return new Feature[i];
    }
}
