/*
 * Answers the bridge's rights query for a chat in one of two ways: from a getter registered for
 * that chat, or from the chat record held by the messages controller. With useCache true, only the
 * registered getter is asked. With useCache false, only the controller path runs, and only when
 * the selected account is activated. Every other outcome returns null.
 */
package com.lanmerex.TmExApp.ext

import android.util.Log
import com.lanmerex.TmExApp.feature.TGAccount
import com.lanmerex.TmExApp.feature.bot.BotConstants
import com.lanmerex.TmExApp.feature.bot.TLUserChecker
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatUserRights
import com.lanmerex.json.JSON

import org.telegram.messenger.MessagesController

object NexusUserInChatRightProvider : IGetChatUserRights {

    /**
     * Holds one rights getter per chat id, and a second add for the same id replaces the first.
     */
    private val chatPinnedMsgMap = mutableMapOf<Long, IGetChatUserRights>()

    fun addUserInChatRightsGetter(
        chatId: Long,
        iGetter: IGetChatUserRights
    ) {
        chatPinnedMsgMap[chatId] = iGetter
    }

    fun removeUserInChatRightsGetter(chatId: Long) {
        chatPinnedMsgMap.remove(chatId)
    }

    override fun getUserRightsInChat(
        chatId: Long,
        useCache: Boolean
    ): ChatRightsInfo? {
        Log.d("Nexus-RightsProvider", "-------getUserRightsInChat called ")
        chatPinnedMsgMap[chatId]?.let { cacheGetter ->
            if (useCache) {
                // A null from the registered getter falls through, but the controller path needs
                // useCache false, so a cache miss always ends in null.
                cacheGetter.getUserRightsInChat(chatId, useCache)?.let {
                    Log.d(
                        "Nexus-RightsProvider",
                        "-------getUserRightsInChat hit cache:" + JSON.toJSONString(it)
                    )
                    return it
                }
            }
        }

        if (!useCache && TGAccount.isAccountActivated()) {
            MessagesController.getInstance(TGAccount.currentAccount).getChat(chatId)?.let { chat ->
                Log.d("Nexus-RightsProvider", "-------getUserRightsInChat get chat info ok ")
                val isSenderAd = TLUserChecker.isUserInChatBlock(
                    TGAccount.currentAccount,
                    BotConstants.botId,
                    BotConstants.botName,
                    chat
                )
                // The creator counts as admin even without admin_rights, so a true creator flag
                // always comes with a true admin flag.
                val isAdmin = chat.creator || chat.admin_rights != null
                val info = ChatRightsInfo(isSenderAd, isAdmin, chat.creator)
                Log.d("Nexus-RightsProvider", "-------getUserRightsInChat get by server : " + JSON.toJSONString(info))
                return info
            }
        }
        return null
    }

}
