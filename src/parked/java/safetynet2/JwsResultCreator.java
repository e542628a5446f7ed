/*
 * Rebuilds a zza from a tagged parcel: only field 2 is read, as a string, and every other field is
 * skipped by its size.
 */
package safetynet2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.zza;

public final class JwsResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // ensureAtEnd checks that reading stopped exactly at the object's end, so a malformed size
        // fails here rather than shifting later reads.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 2 is absent, str stays null and zza is built with null.
        return new zza(str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}
