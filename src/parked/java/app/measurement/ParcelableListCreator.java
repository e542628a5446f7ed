/*
 * Rebuilds a zzoo from a SafeParcel-encoded Parcel, keeping only field 1 as its list, and creates
 * zzoo arrays for Parcelable array support.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzoo;

import java.util.ArrayList;

public final class ParcelableListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop; unknown field ids are skipped by length, a
        // missing field 1 leaves the list null, and a repeated one keeps the last value.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.OooO0oO(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzoo(arrayList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzoo[size];
    }
}
