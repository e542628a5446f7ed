/*
 * Rebuilds a zzoq from a SafeParcel-encoded Parcel, taking field 1 as a list of zzom and skipping
 * every other field.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzoq;

import java.util.ArrayList;

public final class ParcelableEventListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reading stops at the returned end offset; a missing field 1 leaves the list null, and
        // ensureAtEnd fails if reading did not stop exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // Each element is built by zzom.CREATOR.
                arrayList = SafeParcelReader.createTypedList(parcel, header, zzom.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzoq(arrayList);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzoq[size];
    }
}
