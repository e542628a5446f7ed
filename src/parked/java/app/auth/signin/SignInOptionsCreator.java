/*
 * Parcelable creator that rebuilds a GoogleSignInOptions from a field-tagged parcel, using the
 * same loop as the account creator. It reads a header, selects by its OooOOOo field id, sends
 * unknown ids to Oooo000 and stops at the end from Oooo00O. It then calls OooOOOO and constructs
 * the options.
 */
package app.auth.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class SignInOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        int i = 0;
        ArrayList arrayList = null;
        Account account = null;
        String str = null;
        String str2 = null;
        ArrayList arrayList2 = null;
        String str3 = null;
        // Unset fields stay 0, null or false, so a parcel carrying only some ids still yields
        // options.
        boolean z = false;
        boolean z2 = false;
        boolean z3 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // Id 1 is the int, 2 the Scope list and 3 the Account. Ids 4 to 6 are the three
            // booleans in order, 7 and 8 are strings, 9 is the extension list and 10 the last
            // string, matching the constructor's argument order.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 1:
                    i = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 2:
                    arrayList = SafeParcelReader.OooOOO(parcel, header, Scope.CREATOR);
                    break;
                case 3:
                    account = (Account) SafeParcelReader.OooO(parcel, header, Account.CREATOR);
                    break;
                case 4:
                    z = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 5:
                    z2 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 6:
                    z3 = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 7:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 8:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 9:
                    arrayList2 = SafeParcelReader.OooOOO(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
                    break;
                case 10:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    // A repeated id overwrites the earlier value, while an unknown id goes to
                    // Oooo000 and the loop continues.
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new GoogleSignInOptions(i, arrayList, account, z, z2,
                z3, str, str2, arrayList2, str3);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array of length i, with every element starting as null.
        return new GoogleSignInOptions[i];
    }
}
