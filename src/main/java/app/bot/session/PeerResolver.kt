/*
 * Finds a search bot's user by its public username for the session manager: the account's
 * username resolver (contacts.resolveUsername), answered on the main thread.
 */
package app.bot.session

import dispatch.DispatcherSet
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.TLRPC

class PeerResolver(private val accountId: Int, private val dispatchers: DispatcherSet) {
    /** onResult gets the bot's user, or null when the name resolves to nothing or to a chat. */
    fun resolveUsername(username: String, onResult: (TLRPC.User?) -> Unit) {
        val controller = MessagesController.getInstance(accountId)
        controller.getUserNameResolver().resolve(username, null) { id ->
            onResult(if (id != null && id > 0) controller.getUser(id) else null)
        }
    }
}
