/*
 * Holds one process-wide reference to each provider and answers every ChatBridge call by
 * forwarding it to the matching provider. Providers must be registered through the setters before
 * the calls are useful. While a provider is unset, the getters return null and the two request
 * methods do nothing, so their callbacks are never invoked.
 */
package app.bridge

import android.app.Activity
import app.bridge.botadmin.BotAdminAdder
import app.bridge.botadmin.BotAdminCallback
import app.bridge.botadmin.LocaleSettings
import app.bridge.callback.BridgeMarker
import app.bridge.callback.ChatRightsProvider
import app.bridge.callback.ListResultCallback
import app.bridge.callback.NameProvider
import app.bridge.callback.RightsQueryApi
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import java.util.Locale

/**
 * TmExtBridge — Singleton registry of bridge implementations.
 * 提供 setBridgeHandler/setTitleProvider/setTgInfoProvider/
 * setAuthUrlProvider/setRightsProvider/setPinnedMsgProvider。
 */
object TmExtBridge : ChatBridge {

    /**
     * Null until setBridgeHandler runs. The bridge-handler, title and rights setters accept null,
     * so those three providers can be cleared again.
     */
    private var bridgeHandler: BotAdminAdder? = null
    private var titleProvider: NameProvider? = null
    /**
     * One provider answers two calls: isAdmin through isEnabled, and getLocale. Its setter takes a
     * non-null value, so once set it cannot be cleared through the setter.
     */
    private var tgInfoProvider: LocaleSettings? = null
    private var authUrlProvider: BridgeMarker? = null
    private var rightsProvider: ChatRightsProvider? = null
    private var pinnedMsgProvider: RightsQueryApi? = null

    // --- Setters ---

    fun setBridgeHandler(provider: BotAdminAdder?) {
        this.bridgeHandler = provider
    }

    fun setTitleProvider(provider: NameProvider?) {
        this.titleProvider = provider
    }

    fun setTgInfoProvider(provider: LocaleSettings) {
        this.tgInfoProvider = provider
    }

    fun setAuthUrlProvider(authUrlProvider: BridgeMarker) {
        this.authUrlProvider = authUrlProvider
    }

    fun setRightsProvider(provider: ChatRightsProvider?) {
        this.rightsProvider = provider
    }

    fun setPinnedMsgProvider(pinnedMsgProvider: RightsQueryApi) {
        this.pinnedMsgProvider = pinnedMsgProvider
    }

    // ==================== ChatBridge interface ====================

    override fun getDisplayName(): String? = titleProvider?.displayName

    override fun isAdmin(): Boolean? = tgInfoProvider?.isEnabled

    override fun addBotAdmin(activity: Activity, userId: Long, callback: BotAdminCallback?) {
        bridgeHandler?.addBotAdmin(activity, userId, callback)
    }

    override fun getChatRights(chatId: Long, isChannel: Boolean): ChatRightsInfo? =
        rightsProvider?.getChatRights(chatId, isChannel)

    override fun requestRights(mode: Long, callback: ListResultCallback?) {
        // Rights requests go to the provider stored by setPinnedMsgProvider. If none is
        // registered, the request is dropped and the callback is not called.
        pinnedMsgProvider?.queryRights(mode, callback)
    }

    override fun getLocale(): Locale? = tgInfoProvider?.locale
}
