/*
 * Keeps one pinned-message getter per chat id. When the bridge asks for a chat's pins, it converts
 * that getter's wrappers into ChatPinnedMsg values and passes them to the callback. Callers add a
 * getter and later remove it, and a second add for the same chat replaces the first.
 */
package com.lanmerex.TmExApp.ext

import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatPinnedMsg
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IChatPinnedRet
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatPinnedMsg

object NexusChatPinnedMsgHelper : IGetChatPinnedMsg {

    private val chatPinnedMsgMap = mutableMapOf<Long, IPinnedMsgGetter>()

    fun addChatPinnedMsgGetter(
        chatId: Long,
        iGetter: IPinnedMsgGetter
    ) {
        chatPinnedMsgMap[chatId] = iGetter
    }

    fun removeChatPinnedMsgGetter(chatId: Long) {
        chatPinnedMsgMap.remove(chatId)
    }

    override fun getChatPinnedMsgById(chatId: Long, ret: IChatPinnedRet?) {
        chatPinnedMsgMap[chatId]?.let { getter ->
            val currentPinnedMsgList = getter.getCurrentPinnedMsgList()
                .mapNotNull {
                    // Wrappers lacking a sequence or a pinned message are dropped, so a chat with
                    // no getter and a chat whose wrappers all lack these both end in onFailed.
                    it.sequence ?: return@mapNotNull null
                    val pinnedMsg = it.pinnedMsg ?: return@mapNotNull null
                    ChatPinnedMsg(
                        pinnedMsg.id,
                        pinnedMsg.messageText.toString(),
                        pinnedMsg.type,
                    )
                }
            if (currentPinnedMsgList.isNotEmpty()) {
                ret?.onGePinnedMsgList(chatId, currentPinnedMsgList)
                return
            }
        }
        ret?.onFailed("Empty data!")
    }

    interface IPinnedMsgGetter {

        fun getCurrentPinnedMsgList(): List<PinnedMsgWrap>

    }

}
