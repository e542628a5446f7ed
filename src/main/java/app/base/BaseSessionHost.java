/*
 * ScopedViewModel base that builds scope3 once through withExceptionHandler and exposes it as
 * getScope2.
 */
package app.base;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

public abstract class BaseSessionHost extends ScopedViewModel {

    public final CoroutineContext scope3 = withExceptionHandler(Dispatchers.getIO());

    public final CoroutineContext getScope2() {
        return scope3;
    }
}
