/*
 * Reads a TimeInterval from a parcel. Field 2 is the start and field 3 the end, both longs read by
 * OooOoo0; other numbers go to Oooo000.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.TimeInterval;

public final class TimeIntervalCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        long startTime = 0;
        long endTime = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 2) {
                startTime = SafeParcelReader.OooOoo0(parcel, header);
            } else if (fieldId != 3) {
                // Any number other than 2 and 3 lands here. Only 3 reaches the else branch that
                // sets endTime.
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                endTime = SafeParcelReader.OooOoo0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Missing fields leave 0, and nothing here compares startTime with endTime.
        return new TimeInterval(startTime, endTime);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TimeInterval[size];
    }
}
