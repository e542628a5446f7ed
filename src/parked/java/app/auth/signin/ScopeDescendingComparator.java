/*
 * Orders Scope objects by comparing obj's o0000O0() value with obj2's. The parameters are swapped
 * into locals and then swapped back, so the order is that value's natural order, the same as
 * ScopeAscendingComparator. One shared instance is exposed.
 */
package app.auth.signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeDescendingComparator implements Comparator {
    public static final ScopeDescendingComparator instance = new ScopeDescendingComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Scope scope = (Scope) obj2;
        Scope scope2 = (Scope) obj;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        return scope2.o0000O0().compareTo(scope.o0000O0());
    }
}
