/*
 * Keeps a map of pinned-message getters keyed by id and answers queryRights by turning the
 * getter's wraps into ChatPinnedMsg entries, reported through the callback.
 */
package app.cyvoro.stub

import app.bridge.callback.ListResultCallback
import app.bridge.callback.RightsQueryApi
import com.lanmerex.TmExApp.ext.PinnedMsgWrap
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPinnedMsg

object PinnedMsgProvider : RightsQueryApi {

    private val getters = mutableMapOf<Long, PinnedMsgGetter>()

    fun registerGetter(id: Long, getter: PinnedMsgGetter) {
        getters[id] = getter
    }

    fun unregisterGetter(id: Long) {
        getters.remove(id)
    }

    override fun queryRights(id: Long, callback: ListResultCallback?) {
        val messages = getters[id]?.getMessages()
        val content = mutableListOf<ChatPinnedMsg>()
        messages?.forEach {
            // Wraps with a null sequence or null pinned message are skipped, not reported.
            if (it?.sequence != null && it.pinnedMsg != null) {
                content.add(ChatPinnedMsg(it.pinnedMsg.id, it.pinnedMsg.messageText.toString(), it.pinnedMsg.type))
            }
        }
        // A missing getter, a null list and a list with no usable entries all end in onError, so
        // onResult never gets an empty list.
        if (content.isNotEmpty()) {
            callback?.onResult(id, content)
        } else {
            callback?.onError("Empty data!")
        }
    }

    interface PinnedMsgGetter {
        fun getMessages(): List<PinnedMsgWrap?>?
    }
}
