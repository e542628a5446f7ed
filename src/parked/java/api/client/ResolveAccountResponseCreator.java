/*
 * Reads a zaw from a tagged parcel. After Oooo00O gives the end position, each header's field id
 * decides where its value goes. Ids 2 and 4 are read as nested parcelables through Account.CREATOR
 * and GoogleSignInAccount.CREATOR, and any other unlisted id goes to Oooo000. OooOOOO then gets
 * the end position.
 */
package api.client;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zaw;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable$Creator
    public final Object createFromParcel(Parcel parcel) {
        GoogleSignInAccount googleSignInAccount = null;
        int i = 0;
        Account account = null;
        int i2 = 0;
        int end = SafeParcelReader.Oooo00O(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            // The nested else-if chain is a plain dispatch: ids 1 and 3 are ints, 2 is the Account
            // and 4 the GoogleSignInAccount.
            if (fieldId == 1) {
                i = SafeParcelReader.OooOoO(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        SafeParcelReader.Oooo000(parcel, header);
                    } else {
                        googleSignInAccount = (GoogleSignInAccount) SafeParcelReader.OooO(parcel, header, GoogleSignInAccount.CREATOR);
                    }
                } else {
                    i2 = SafeParcelReader.OooOoO(parcel, header);
                }
            } else {
                account = (Account) SafeParcelReader.OooO(parcel, header, Account.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The constructor order is id1, the Account, id3, then the sign-in account. Missing fields
        // stay 0 or null, so an empty parcel gives zaw(0, null, 0, null).
        return new zaw(i, account, i2, googleSignInAccount);
    }

    @Override // android.os.Parcelable$Creator
    public final Object[] newArray(int i) {
        return new zaw[i];
    }
}
