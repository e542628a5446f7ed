/*
 * Callback-style lookup of a stored forward task (EvravioForwardManager.getApi()): the task stored
 * under taskKey, or null when there is none, handed over on the main thread.
 */
package app.evravio.forward

import com.lanmerex.evravio.forward.EvravioDownloadForwardTask

internal interface EvravioForwardApi {
    fun loadTaskBundle(taskKey: String, callback: (EvravioDownloadForwardTask?) -> Unit)
}
