/*
 * Rebuilds a zzav from two nested zzat values stored as fields 2 and 3, each decoded with
 * zzat.CREATOR, while headers are read up to the end from SafeParcelReader.Oooo00O.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.zzat;
import com.google.android.gms.cast.zzav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TrackRangeCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        zzat first = null;
        zzat second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                first = (zzat) SafeParcelReader.createParcelable(parcel, header, zzat.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                second = (zzat) SafeParcelReader.createParcelable(parcel, header, zzat.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzav(first, second);
    }

    public final Object[] newArray(int i) {
        return new zzav[i];
    }
}
