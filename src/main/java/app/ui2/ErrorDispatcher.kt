/*
 * Passes each error to its registered listeners in insertion order, and is itself an
 * ErrorListener, so it can be nested in another dispatcher.
 */
package app.ui2

import java.util.LinkedList

open class ErrorDispatcher : ErrorListener {

	private val listeners = LinkedList<ErrorListener>()

	fun addListener(listener: ErrorListener): Boolean {
		// A duplicate by equals is rejected and returns false.
		if (!listeners.contains(listener)) {
			listeners.add(listener)
			return true
		}
		return false
	}

	fun clearListeners() {
		listeners.clear()
	}

	override fun onError(error: Throwable) {
        // If one listener throws, the rest are not called.
        for (it in listeners) {
            it.onError(error)
        }
	}
}
