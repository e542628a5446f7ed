/*
 * Reads LoyaltyPoints from a parcel. Field 2 is the label string, field 3 a nested
 * LoyaltyPointsBalance, and field 5 a nested TimeInterval; each nested value is built through its
 * own CREATOR and then cast.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.LoyaltyPoints;
import com.google.android.gms.wallet.wobs.LoyaltyPointsBalance;
import com.google.android.gms.wallet.wobs.TimeInterval;

public final class LoyaltyPointsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String label = null;
        LoyaltyPointsBalance balance = null;
        TimeInterval timeInterval = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 2) {
                label = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldId != 3) {
                if (fieldId != 5) {
                    SafeParcelReader.Oooo000(parcel, header);
                } else {
                    // Field 4 has no case, so it reaches Oooo000 like any unknown number.
                    timeInterval = (TimeInterval) SafeParcelReader.OooO(parcel, header, TimeInterval.CREATOR);
                }
            } else {
                balance = (LoyaltyPointsBalance) SafeParcelReader.OooO(parcel, header, LoyaltyPointsBalance.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // Absent nested fields leave balance or timeInterval null, and the label stays null
        // without field 2.
        return new LoyaltyPoints(label, balance, timeInterval);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LoyaltyPoints[size];
    }
}
