/*
 * Forwards each change to an observer held only weakly, and drops changes once it has been
 * collected.
 */
package app.ui2

import androidx.lifecycle.Observer
import java.lang.ref.WeakReference

class WeakObserver(observer: Observer<Any>) : Observer<Any> {
    private val observerRef: WeakReference<Observer<Any>> = WeakReference(observer)
    override fun onChanged(t: Any) {
        observerRef.get()?.onChanged(t)
    }
}
