/*
 * Parcelable creator that builds a SignInAccount from ids 4, 7 and 8 of a field-tagged parcel. Ids
 * 4, 7 and 8 become the first string, the GoogleSignInAccount and the second string, in that
 * order. Any other id is passed to Oooo000.
 */
package app.auth.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String str = "";
        // Both strings start as the same empty literal rather than null, so a parcel missing id 4
        // or 8 still gives a non-null string. The account stays null if id 7 is absent.
        String str2 = str;
        GoogleSignInAccount googleSignInAccount = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            if (fieldId == 4) {
                str = SafeParcelReader.OooOO0(parcel, header);
            } else if (fieldId != 7) {
                if (fieldId != 8) {
                    SafeParcelReader.Oooo000(parcel, header);
                } else {
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                }
            } else {
                googleSignInAccount = (GoogleSignInAccount) SafeParcelReader.OooO(parcel, header, GoogleSignInAccount.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new SignInAccount(str, googleSignInAccount, str2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInAccount[i];
    }
}
