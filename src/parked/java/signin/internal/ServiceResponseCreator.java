/*
 * Rebuilds a zai from a tagged parcel: field 1 is an int and field 2 a nested zaw, which is parsed
 * by zaw.CREATOR within its header's size. Other ids are skipped.
 */
package signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zaw;
import com.google.android.gms.signin.internal.zai;

public final class ServiceResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        zaw payload = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    value = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    payload = (zaw) SafeParcelReader.createParcelable(parcel, header, zaw.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // An empty object gives zai(0, null); each field that is present replaces only its own
        // default.
        return new zai(value, payload);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zai[size];
    }
}
