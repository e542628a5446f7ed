/*
 * Gives each View a coroutine scope cached in its tag, created on first request and cancelled when
 * the view detaches from its window. getViewScope reads the tag and falls through to
 * createViewScope, which builds a CoroutineScopeHolder on a SupervisorJob, stores it under
 * viewScopeKey and registers a one-shot detach listener that clears the tag and closes the scope.
 * Activities get their lifecycleScope instead.
 */
package app.scope

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ids.NetworkProbeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.telegram.messenger.R

object ViewScopes {
    /**
     * Tag id for the stored scope; lookup, creation and the detach listener all read it at call
     * time.
     */
    @JvmField
    var viewScopeKey = R.id.view_scope

    @JvmStatic
    fun getActivityScope(activity: Activity): CoroutineScope? {
        // Null when the activity is not a LifecycleOwner.
        return (activity as? LifecycleOwner)?.lifecycleScope
    }

    @JvmStatic
    fun getViewScope(view: View): CoroutineScope {
        val scope = view.getTag(viewScopeKey)
        if (scope != null) {
            return if (scope is CoroutineScope) {
                scope
            } else {
                // A foreign object under the key is logged and then overwritten by a fresh scope.
                Log.e("ViewScope", "check why the value of KEY_VIEW_SCOPE is " + scope::class.java.getName())
                return createViewScope(view)
            }
        }

        val newScope = createViewScope(view)

        return newScope
    }

    @JvmStatic
    private fun createViewScope(view: View): CoroutineScope {
        // The SupervisorJob keeps one failed child from cancelling its siblings; the rest of the
        // context comes from NetworkProbeManager's state alias.
        val newScope = CoroutineScopeHolder(SupervisorJob() + NetworkProbeManager.instance.getStateAlias().getContext())

        view.setTag(viewScopeKey, newScope)

        // A view that never attaches never fires the detach callback, so nothing closes this
        // scope.
        if (!ViewCompat.isAttachedToWindow(view)) {
            Log.w(
                "ViewScope",
                "Creating a CoroutineScope before ${view::class.java.getName()} attaches to a window. " +
                        "Coroutine jobs won't be canceled if the view has never been attached to a window."
            )
        }

        // The scope lives until the view is detached from its window.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            // Fires once: the listener removes itself and clears the tag, so a getViewScope call
            // after reattaching builds a fresh scope, then cancels every job in this one.
            override fun onViewDetachedFromWindow(v: View) {
                view.removeOnAttachStateChangeListener(this)
                view.setTag(viewScopeKey, null)
                newScope.close()
            }
        })

        return newScope
    }
}

/** This view's coroutine scope (ViewScopes.getViewScope): made on first use, cancelled on detach. */
fun View.getViewScope(): CoroutineScope = ViewScopes.getViewScope(this)

/** The view's coroutine scope (ViewScopes.getViewScope), cancelled when the view leaves its window. */
val android.view.View.viewScope: CoroutineScope
    @JvmName("viewScopeProperty") get() = ViewScopes.getViewScope(this)
