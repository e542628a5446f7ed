/*
 * Orders Scope objects by the natural order of their o0000O0() values, so a negative result puts
 * obj first.
 */
package app.auth.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeAscendingComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Scope) obj).o0000O0().compareTo(((Scope) obj2).o0000O0());
    }
}
