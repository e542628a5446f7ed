/*
 * Keeps one GroupSelectManager and one RemoteChannelSelect per account in the ServerBus registry,
 * building each on first request from that account's MessagesStorage and MessagesController and
 * reusing it afterwards. Both getters are synchronized on this object, so two concurrent first
 * calls cannot each build and register an instance.
 */
package app.cache.settings

import com.lanmerex.life.ServerBus
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig

object ChannelSelectCaches {
    @Synchronized
    fun getChannelCache(accountId: Int = UserConfig.selectedAccount): GroupSelectManager {
        val key = channelKey(accountId)
        val manager = ServerBus.getInstance()[key]?.getValue<GroupSelectManager?>()

        manager?.let { return it }

        return GroupSelectManager(MessagesStorage.getInstance(accountId), MessagesController.getInstance(accountId)).also {
            // The new instance is registered before it is returned, so the next call for the same
            // account finds it under the key.
            ServerBus.getInstance().put(key, it, true)
        }
    }

    @Synchronized
    fun getRemoteChannelCache(accountId: Int = UserConfig.selectedAccount): RemoteChannelSelect {
        val key = remoteChannelKey(accountId)
        val manager = ServerBus.getInstance()[key]?.getValue<RemoteChannelSelect?>()

        manager?.let { return it }

        return RemoteChannelSelect(MessagesStorage.getInstance(accountId), MessagesController.getInstance(accountId)).also {
            ServerBus.getInstance().put(key, it, true)
        }
    }

    fun remoteChannelKey(accountId: Int): String {
        // The key embeds the account's clientUserId, so user 42 maps to
        // REMOTE_CHANNEL_SELECT_SERVER42 and each logged-in user gets a separate instance.
        return "REMOTE_CHANNEL_SELECT_SERVER${UserConfig.getInstance(accountId).clientUserId}"
    }

    fun channelKey(accountId: Int): String {
        return "CHANNEL_SELECT_SERVER${UserConfig.getInstance(accountId).clientUserId}"
    }
}
