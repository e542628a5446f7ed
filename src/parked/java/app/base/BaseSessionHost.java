/*
 * ScopedViewModel base that builds scope3 once through withExceptionHandler and exposes it as
 * getScope2.
 */
package app.base;

import o0OoO0oO.OooO;

import o0OoOoo.OoooOoo_2;

public abstract class BaseSessionHost extends ScopedViewModel {

    public final OooO scope3 = withExceptionHandler(OoooOoo_2.OooO0O0());

    public final OooO getScope2() {
        return scope3;
    }
}
