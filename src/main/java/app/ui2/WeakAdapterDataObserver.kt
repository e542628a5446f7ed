/*
 * Forwards every adapter data change to a wrapped RecyclerView observer that is held only through
 * a weak reference, so registering this wrapper with an adapter does not keep the real observer
 * reachable. Each callback looks the observer up again and does nothing once it has been
 * collected.
 */
package app.ui2

import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class WeakAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) : RecyclerView.AdapterDataObserver() {
    /**
     * The only reference this class keeps to the wrapped observer, and a weak one.
     */
    private val observerRef = WeakReference(observer)

    override fun onChanged() {
        observerRef.get()?.onChanged()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        observerRef.get()?.onItemRangeChanged(positionStart, itemCount)
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        observerRef.get()?.onItemRangeInserted(positionStart, itemCount)
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        observerRef.get()?.onItemRangeMoved(fromPosition, toPosition, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        observerRef.get()?.onItemRangeRemoved(positionStart, itemCount)
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        observerRef.get()?.onItemRangeChanged(positionStart, itemCount, payload)
    }
}
