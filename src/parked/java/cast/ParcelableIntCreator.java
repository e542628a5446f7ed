/*
 * Rebuilds a zzbu from a safe-parcel. It reads the object header to find the end position and
 * walks the fields up to that point. The int in field 2 is kept and every other field is skipped;
 * then it checks that reading stopped exactly at the end.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.zzbu;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int x = SafeParcelReader.validateObjectHeader(parcel);
        // If field 2 is absent, the value stays 0.
        int y = 0;
        while (parcel.dataPosition() < x) {
            int param = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(param)) {
                case 2:
                    y = SafeParcelReader.readInt(parcel, param);
                    break;
                default:
                    // Skipping unknown ids lets parcels that carry extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, param);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, x);
        return new zzbu(y);
    }

    @Override
    public final Object[] newArray(int size) {
        // Required by Parcelable.Creator; the array's elements start out null.
        return new zzbu[size];
    }
}
