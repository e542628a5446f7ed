/*
 * Rebuilds CredentialsData from a parcel by reading field headers until the end position from
 * SafeParcelReader.Oooo00O, taking strings from fields 1 and 2 and handing any other field id to
 * Oooo000.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CredentialsDataCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Field 1 becomes the first constructor argument and field 2 the second; a field absent
        // from the parcel leaves its argument null.
        return new CredentialsData(str2, str);
    }

    public final Object[] newArray(int i) {
        return new CredentialsData[i];
    }
}
