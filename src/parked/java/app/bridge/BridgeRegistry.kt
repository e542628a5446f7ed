/*
 * A single registry that stores swappable providers and implements ChatRightsBridge by passing
 * each call to the matching one. The providers are plain mutable fields with no synchronization,
 * so they should be set before any bridge call is made. Every call forwards through a safe call,
 * so a method returns null or does nothing while its provider is unset. Some setters accept null,
 * which clears that provider.
 */
package app.bridge

import android.app.Activity
import app.bridge.callback.AuthUrlProvider
import app.bridge.callback.ChatRightsProvider
import app.bridge.callback.MembersCallback
import app.bridge.callback.MembersLoader
import app.bridge.callback.TokenProvider
import activity.BotAdminListener
import activity.BotAdminRequester
import activity.LocaleProvider
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import java.util.Locale

object BridgeRegistry : ChatRightsBridge {
    private var accountProvider: TokenProvider? = null
    private var authUrlProvider: AuthUrlProvider? = null
    private var rightsProvider: ChatRightsProvider? = null
    private var pinnedMsgProvider: MembersLoader? = null
    private var tgInfoProvider: LocaleProvider? = null
    private var callProvider: BotAdminRequester? = null
    override fun getToken(): String? = accountProvider?.getToken()

    fun setAccountProvider(provider: TokenProvider?) {
        accountProvider = provider
    }

    fun setAuthUrlProvider(authUrlProvider: AuthUrlProvider) {
        this.authUrlProvider = authUrlProvider
    }

    fun setRightsProvider(provider: ChatRightsProvider?) {
        rightsProvider = provider
    }

    fun setPinnedMsgProvider(pinnedMsgProvider: MembersLoader) {
        this.pinnedMsgProvider = pinnedMsgProvider
    }

    fun setTgInfoProvider(tgInfoProvider: LocaleProvider) {
        this.tgInfoProvider = tgInfoProvider
    }

    fun setCallProvider(provider: BotAdminRequester?) {
        callProvider = provider
    }

    /**
     * With no members loader set, the callback is never invoked.
     */
    override fun loadMembers(chatId: Long, callback: MembersCallback?) {
        pinnedMsgProvider?.loadMembers(chatId, callback)
    }

    override fun getLocale(): Locale? = tgInfoProvider?.getLocale()

    /**
     * The value comes from the locale provider's isRightToLeft, and is null when no locale
     * provider is set.
     */
    override fun isEnabled(): Boolean? = tgInfoProvider?.isRightToLeft()

    override fun getChatRights(chatId: Long, enforceCreator: Boolean): ChatRightsInfo? {
        return rightsProvider?.getChatRights(chatId, enforceCreator)
    }

    /**
     * With no requester set, nothing happens and the listener gets no answer.
     */
    override fun showRightsDialog(activity: Activity, chatId: Long, listener: BotAdminListener?) {
        callProvider?.requestBotAdmin(activity, chatId, listener)
    }
}
