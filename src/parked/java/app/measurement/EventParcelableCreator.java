/*
 * Rebuilds a zzom from a safe-parcel encoded Parcel. Each field is read by its numeric id, and the
 * collected values are passed to the zzom constructor.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzom;

public final class EventParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Checks the object header and returns the parcel position where this object's data ends.
        // The loop below stops at that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] bytes = null;
        String firstString = null;
        Bundle bundle = null;
        String secondString = null;
        long firstLong = 0;
        long secondLong = 0;
        int intValue = 0;
        // Fields may arrive in any order. A field that is absent keeps its default: null for the
        // byte array, strings and bundle, and 0 for the longs and the int.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstLong = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 5:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    secondLong = SafeParcelReader.readLong(parcel, header);
                    break;
                case 7:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                // Unrecognised ids are skipped rather than rejected. A parcel carrying extra
                // fields still decodes the known ones.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the end position the header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field ids 1 through 7 in order. For example, id 5 (intValue) comes
        // before id 6 (secondLong).
        return new zzom(firstLong, bytes, firstString, bundle, intValue, secondLong, secondString);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzom[i];
    }
}
