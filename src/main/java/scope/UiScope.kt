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
