/*
 * Forwards onStart and onEnd to each registered listener in the order added. Being a
 * LifecycleListener itself, it can be nested in another list.
 */
package app.ui2

import java.util.LinkedList

open class ProcessListenerList : LifecycleListener
{
	private val listeners = LinkedList<LifecycleListener>()
	// Refuses a listener already present by equals and returns false.
	fun addListener(processListener: LifecycleListener): Boolean
	{
		if (!listeners.contains(processListener))
		{
			listeners.add(processListener)
			return true
		}
		return false
	}

	fun clearListeners()
	{
		listeners.clear()
	}

	fun removeListener(processListener: LifecycleListener): Boolean
	{
		return listeners.remove(processListener)
	}

	override fun onStart()
	{
		listeners.forEach {
			it.onStart()
		}
	}

	override fun onEnd()
	{
		listeners.forEach {
			it.onEnd()
		}
	}
}
