/*
 * Rebuilds a zzat from three float fields in a parcel, reading headers up to the end from
 * SafeParcelReader.Oooo00O; ids 2, 3 and 4 fill f, f2 and f3, and any other id goes to Oooo000.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.zzat;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VectorCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        float f = 0.0f;
        float f2 = 0.0f;
        float f3 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                f = SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId == 3) {
                f2 = SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                f3 = SafeParcelReader.readFloat(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzat(f, f2, f3);
    }

    public final Object[] newArray(int i) {
        return new zzat[i];
    }
}
