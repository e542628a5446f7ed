/*
 * Keeps one pinned-message getter per chat id and, on a load request, converts that getter's
 * wrapped messages into ChatPinnedMsg entries for a MembersCallback. Registering the same id again
 * replaces the earlier getter.
 */
package app.nexus.bridge

import app.bridge.callback.MembersCallback
import app.bridge.callback.MembersLoader
import com.lanmerex.TmExApp.ext.PinnedMsgWrap
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPinnedMsg

object PinnedMsgCache : MembersLoader {
    private val getters = mutableMapOf<Long, PinnedMsgGetter>()

    fun interface PinnedMsgGetter {
        fun getPinnedMessages(): List<PinnedMsgWrap?>?
    }

    fun register(chatId: Long, iGetter: PinnedMsgGetter) {
        getters[chatId] = iGetter
    }

    fun unregister(chatId: Long) {
        getters.remove(chatId)
    }

    override fun loadMembers(chatId: Long, callback: MembersCallback?) {
        getters[chatId]?.let { getter ->
            val data = getter.getPinnedMessages()
            val pinnedMsgs = mutableListOf<ChatPinnedMsg>()
            data?.forEach { wrap ->
                if (wrap?.sequence != null) {
                    wrap.pinnedMsg?.let { msg ->
                        pinnedMsgs.add(ChatPinnedMsg(msg.id, msg.messageText.toString(), msg.type))
                    }
                }
            }
            if (pinnedMsgs.isNotEmpty()) {
                callback?.onMembersLoaded(chatId, pinnedMsgs)
                return
            }
        }

        callback?.onFailed("Empty data!")
    }

}
