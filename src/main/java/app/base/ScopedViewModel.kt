/*
 * Base for view models that launch work in one shared CoroutineScope and route uncaught coroutine
 * failures to an overridable handleError.
 */
package app.base

import app.common.AppUtils
import app.repository.BaseRepository
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.SupervisorJob

abstract class ScopedViewModel : BaseRepository() {
    /**
     * 默认CoroutineScope
     */
    var scope = CoroutineScope(SupervisorJob())
    fun withExceptionHandler(coroutineContext: CoroutineContext): CoroutineContext {
        // The handler is keyed by the CoroutineExceptionHandler key, so adding it replaces any
        // handler already in the given context.
        return coroutineContext + ScopeExceptionHandler(CoroutineExceptionHandler, this)
    }
    open fun cancelScope() {
        // CoroutineScope.cancel throws IllegalStateException when the scope's context has no Job;
        // that case is reported instead of propagating.
        try {
            scope.cancel(CancelWithIgnoreCallback())
        } catch (e: IllegalStateException) {
            AppUtils.checkThrowable(e)
        }
    }

    /**
     * Subclasses override this to react to failures caught by the scope's exception handler.
     */
    open fun handleError(throwable: Throwable) {
        AppUtils.checkThrowable(throwable)
    }

    private class ScopeExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val owner: ScopedViewModel,
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            owner.handleError(exception)
        }
    }
}
