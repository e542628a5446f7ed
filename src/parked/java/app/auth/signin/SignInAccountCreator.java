/*
 * Parcelable creator that rebuilds a GoogleSignInAccount from a field-tagged parcel. It reads
 * headers while the parcel position is before the end returned by Oooo00O. Each header goes, by
 * its OooOOOo field id, to the matching reader, and unknown ids go to Oooo000. After the loop it
 * calls OooOOOO with the end, then passes the eleven collected values to the constructor.
 */
package app.auth.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class SignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        Uri uri = null;
        String str5 = null;
        String str6 = null;
        ArrayList arrayList = null;
        String str7 = null;
        String str8 = null;
        // Fields absent from the parcel keep these defaults, null for objects and 0 for the long,
        // so a parcel carrying only some ids still builds an account.
        long j = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // Ids 2 through 12 map in order onto the constructor arguments; for example, id 8
            // fills the long and id 10 the Scope list. A repeated id overwrites the earlier value.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    str = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    str2 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    str3 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    str4 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    uri = (Uri) SafeParcelReader.OooO(parcel, header, Uri.CREATOR);
                    break;
                case 7:
                    str5 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 8:
                    j = SafeParcelReader.OooOoo0(parcel, header);
                    break;
                case 9:
                    str6 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 10:
                    arrayList = SafeParcelReader.OooOOO(parcel, header, Scope.CREATOR);
                    break;
                case 11:
                    str7 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 12:
                    str8 = SafeParcelReader.OooOO0(parcel, header);
                    break;
                default:
                    // Ids with no case here, id 1 among them, go to Oooo000 instead of ending the
                    // loop.
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        return new GoogleSignInAccount(str,
                str2, str3, str4, uri,
                str5, j, str6, arrayList, str7, str8);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array of length i, with every element starting as null.
        return new GoogleSignInAccount[i];
    }
}
