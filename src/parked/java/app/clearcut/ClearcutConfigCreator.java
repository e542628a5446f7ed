/*
 * Rebuilds a zzc from a parcel by reading field headers until the bound and keeping fields 1 to 3
 * by their ids, skipping any other id.
 */
package app.clearcut;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.clearcut.zzc;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates zzc instances from a parcel.
 */
public final class ClearcutConfigCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The returned value bounds the loop below and is passed again to OooOOOO once the loop
        // ends.
        int end = SafeParcelReader.Oooo00O(parcel);
        // If a field is missing, its default stays in place: false for field 1 and 0 for fields 2
        // and 3.
        boolean flag = false;
        long field3Value = 0;
        long field2Value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 1) {
                flag = SafeParcelReader.OooOOo0(parcel, header);
            } else if (fieldId == 2) {
                field2Value = SafeParcelReader.OooOoo0(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                field3Value = SafeParcelReader.OooOoo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The constructor takes field 3 before field 2, so swapping these arguments would change
        // which value lands where.
        return new zzc(flag, field3Value, field2Value);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}
