/*
 * Reads a zzr from a Parcel, looping until the end position from Oooo00O: fields 1 to 5 fill a
 * boolean, a String, two ints and a long, which go to the zzr constructor in that order.
 */
package app.play.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzr;

public final class ResultInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        // The long defaults to -1 rather than 0, so a parcel without field 5 yields -1.
        long long5 = -1;
        boolean flag1 = false;
        int int3 = 0;
        int int4 = 0;
        String text2 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldNumber = SafeParcelReader.OooOOOo(header);
            if (fieldNumber == 1) {
                flag1 = SafeParcelReader.OooOOo0(parcel, header);
            } else if (fieldNumber == 2) {
                text2 = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldNumber == 3) {
                int3 = SafeParcelReader.OooOoO(parcel, header);
            } else if (fieldNumber == 4) {
                int4 = SafeParcelReader.OooOoO(parcel, header);
            } else if (fieldNumber != 5) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                long5 = SafeParcelReader.OooOoo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new zzr(flag1, text2, int3, int4, long5);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzr[i];
    }
}
