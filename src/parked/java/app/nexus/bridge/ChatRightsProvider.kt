/*
 * Answers chat-rights queries from one of two sources, chosen by fromCache. One is a provider
 * registered under the chat id. The other is MessagesController's copy of the chat plus a check
 * that the bot is a member.
 */
package app.nexus.bridge

import android.util.Log
import app.cyvoro.AccountHelper
import app.json.toJsonString
import app.locale.CyvoRoManager
import app.nexus.botadmin.TLUserChecker
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import org.telegram.messenger.MessagesController

object ChatRightsProvider : api.ChatRightsProvider {
    private val providers = mutableMapOf<Long, api.ChatRightsProvider>()

    fun register(chatId: Long, iGetter: api.ChatRightsProvider) {
        providers[chatId] = iGetter
    }

    fun unregister(chatId: Long) {
        providers.remove(chatId)
    }

    override fun getChatRights(id: Long, fromCache: Boolean): ChatRightsInfo? {
        Log.d("Nexus-RightsProvider","-------getUserRightsInChat called ")
        val localProvider = providers[id]
        // The registered provider is asked with the same id and fromCache true; a null answer
        // falls through and, since the branch below needs fromCache false, ends in null.
        if (fromCache && localProvider != null) {
            val data = localProvider.getChatRights(id, fromCache)
            if (data != null) {
                Log.d("Nexus-RightsProvider","-------getUserRightsInChat hit cache:${toJsonString(data)}")
                return data
            }
        }

        // isUserInChat blocks this thread until both the username resolve and the membership check
        // have answered.
        if (!fromCache && AccountHelper.isActivated()) {
            val chat = MessagesController.getInstance(AccountHelper.getSelectedAccount()).getChat(id)
            Log.d("Nexus-RightsProvider","-------getUserRightsInChat get chat info ok ")
            if (chat != null) {
                val inChat = TLUserChecker.isUserInChat(AccountHelper.getSelectedAccount(),
                    CyvoRoManager.readBotInfo().botId ?: 0L,
                    CyvoRoManager.readBotInfo().botName ?: "",
                    chat
                )
                // The second flag is true for creators or any chat with admin_rights set, e.g.
                // creator false with rights present gives (inChat, true, false).
                return ChatRightsInfo(inChat,chat.creator || chat.admin_rights != null,chat.creator).also {
                    Log.d("Nexus-RightsProvider","-------getUserRightsInChat get by server : ${toJsonString(it)}")
                }
            }
        }

        return null
    }
}
