/*
 * Resolves each ad-filter peer to a chat, using MessagesController's cached copy first and a
 * synchronous MessagesStorage read as the fallback. The result is keyed by the peer objects, and
 * associateWith keeps the last entry for equal keys.
 */
package app.ban.action

import com.lanmerex.shield.bean.AdFilterPeer
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC

class PeerChatsLoader(
    private val requests: List<AdFilterPeer>,
    private val controller: MessagesController,
    private val storage: MessagesStorage,
) {
    fun load(): Map<AdFilterPeer, TLRPC.Chat?> {
        return requests.associateWith { request ->
            var chat = controller.getChat(request.id)
            // Fall back to the local database when the cached chat is missing or incomplete.
            if (chat == null || chat.min || request.peerType == 4 && chat.access_hash == 0L) {
                // When storage has nothing, the cached chat is kept, even if it is min or null.
                chat = storage.getChatSync(request.id) ?: chat
            }
            chat
        }
    }
}
