/*
 * Posts work to the main-thread handler and flags a whole view tree for a fresh layout.
 */
package app.util2

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import org.telegram.messenger.ApplicationLoader

object ViewHelper {
    
    /**
     * 发布Runnable到主线程
     */
    @JvmStatic
    fun postRunnable(runnable: Runnable): Boolean {
        // Returns the handler's result, which is true if the runnable was queued.
        return ApplicationLoader.applicationHandler.post(runnable)
    }

    fun View.forceLayoutRecursive() {
        // forceLayout flags only this view, so the recursion flags every descendant depth first.
        // Nothing is laid out until a layout pass runs.
        forceLayout()
        if (this is ViewGroup) {
            children.forEach {
                it.forceLayoutRecursive()
            }
        }
    }

}
