/*
 * Cancels the stored ConnectionsManager request whenever it is invoked and ignores the throwable,
 * matching a cancellation-handler signature.
 */
package app.ban.action

import org.telegram.tgnet.ConnectionsManager

class RequestCancelHandler(
    private val connectionsManager: ConnectionsManager,
    private val requestId: Int,
) : (Throwable?) -> Unit {
    override fun invoke(failure: Throwable?) {
        connectionsManager.cancelRequest(requestId, true)
    }
}
