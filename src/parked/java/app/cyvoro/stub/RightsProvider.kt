/*
 * Answers chat-rights queries for a chat id, either from a provider registered for that id or from
 * the selected account's chat data. With force set, only the registered provider is asked and null
 * comes back if it has nothing. Without force, registered providers are ignored and the rights are
 * worked out from the chat held by MessagesController, the bot config and ChatPermissionChecker.
 */
package app.cyvoro.stub

import com.google.android.exoplayer2.util.Log
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import app.account.AccountHelper
import app.bridge.callback.ChatRightsProvider
import app.cyvoro.ChatPermissionChecker
import app.json.JsonHelper
import app.theme.BotConfigHolder
import org.telegram.messenger.MessagesController

object RightsProvider: ChatRightsProvider {

    private val providers = mutableMapOf<Long, ChatRightsProvider>()

    fun registerProvider(id: Long, provider: ChatRightsProvider) {
        providers[id] = provider
    }

    fun unregisterProvider(id: Long) {
        providers.remove(id)
    }

    override fun getChatRights(id: Long, force: Boolean): ChatRightsInfo? {
        Log.d("Nexus-RightsProvider", "-------getUserRightsInChat called ")
        val provider = providers[id]
        // A forced call hands the same id and flag on to the registered provider.
        if (force && provider != null) {
            val rights = provider.getChatRights(id, force)
            if (rights != null) {
                Log.d("Nexus-RightsProvider", "-------getUserRightsInChat hit cache:${JsonHelper.toJson(rights)}")
                return rights
            }
        }
        // A forced call never falls through to the chat lookup, even when no provider is
        // registered.
        if (force) {
            return null
        }
        if (!AccountHelper.isAccountAvailable()) {
            return null
        }
        val chat = MessagesController.getInstance(AccountHelper.getSelectedAccountId()).getChat(id)
        Log.d("Nexus-RightsProvider", "-------getUserRightsInChat get chat info ok ")
        if (chat == null) {
            return null
        }
        val account = AccountHelper.getSelectedAccountId()
        // A missing bot id or name is passed as 0 or an empty string.
        val admin = ChatPermissionChecker.isBotAuthorized(
            account,
            BotConfigHolder.getBotConfig().botId ?: 0L,
            BotConfigHolder.getBotConfig().botName ?: "",
            chat
        )
        val owner = chat.creator
        // Owners count as having admin authority even without admin_rights set.
        val hasAdminAuthority = owner || chat.admin_rights != null
        val rights = ChatRightsInfo(
            admin,
            hasAdminAuthority,
            owner
        )
        Log.d("Nexus-RightsProvider", "-------getUserRightsInChat get by server : ${JsonHelper.toJson(rights)}")
        return rights
    }
}
