/*
 * Rebuilds a LoyaltyPointsBalance from a parcel. The balance can arrive as an int (field 2), a
 * string (field 3) or a double (field 4). Alongside it come a currency code (field 5), a long
 * (field 6) and a type number (field 7), each read with the reader call whose return type fits its
 * local.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wallet.wobs.LoyaltyPointsBalance;

public final class LoyaltyPointsBalanceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        int intBalance = 0;
        String stringBalance = null;
        String currencyCode = null;
        double doubleBalance = 0.0d;
        long currencyMicros = 0;
        // balanceType defaults to -1, not 0. A parcel without field 7 therefore yields -1, while
        // the other numbers default to zero and the strings to null.
        int balanceType = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    intBalance = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 3:
                    stringBalance = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    // Field 4 uses OooOo00 and field 6 uses OooOoo0, not the int reader OooOoO.
                    // Each case must keep the reader whose return type matches its local.
                    doubleBalance = SafeParcelReader.OooOo00(parcel, header);
                    break;
                case 5:
                    currencyCode = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    currencyMicros = SafeParcelReader.OooOoo0(parcel, header);
                    break;
                case 7:
                    balanceType = SafeParcelReader.OooOoO(parcel, header);
                    break;
                default:
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The constructor order differs from the declaration order: doubleBalance comes before
        // currencyCode, and currencyMicros before balanceType.
        return new LoyaltyPointsBalance(intBalance, stringBalance, doubleBalance, currencyCode, currencyMicros, balanceType);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LoyaltyPointsBalance[size];
    }
}
