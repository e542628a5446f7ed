/*
 * The coroutine scope of a view: the one ViewScopes keeps under the view's tag, cancelled when the
 * view leaves its window.
 */
package scope

import android.view.View
import app.scope.ViewScopes
import kotlinx.coroutines.CoroutineScope

val View.uiScope: CoroutineScope
    get() = ViewScopes.getViewScope(this)

/** The same scope under the name the channel screens use. */
val View.viewScope: CoroutineScope
    get() = ViewScopes.getViewScope(this)

/** An activity's lifecycle scope (null for an activity that is no LifecycleOwner). */
val android.app.Activity.lifeCycleScope: CoroutineScope?
    get() = ViewScopes.getActivityScope(this)
