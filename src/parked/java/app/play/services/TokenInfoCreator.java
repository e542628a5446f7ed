/*
 * Reads a zzt out of a Parcel: entries are consumed until the end position from Oooo00O, field 1
 * giving a String, 2 an IBinder and 3 and 4 booleans, with OooOOOO called on that end before
 * constructing.
 */
package app.play.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzt;

public final class TokenInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // Missing fields stay null or false; a repeated field number keeps its last value.
        String text1 = null;
        IBinder binder = null;
        boolean flag3 = false;
        boolean flag4 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldNumber = SafeParcelReader.OooOOOo(header);
            if (fieldNumber == 1) {
                text1 = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldNumber == 2) {
                binder = SafeParcelReader.OooOoO0(parcel, header);
            } else if (fieldNumber == 3) {
                flag3 = SafeParcelReader.OooOOo0(parcel, header);
            } else if (fieldNumber != 4) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                flag4 = SafeParcelReader.OooOOo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzt(text1, binder, flag3, flag4);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzt[i];
    }
}
