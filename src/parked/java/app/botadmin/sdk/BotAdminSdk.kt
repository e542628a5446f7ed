/*
 * A process-wide entry point that stores the host Application and app id, configures
 * ResultsAdapter, and hands host-supplied callback implementations to BridgeRegistry. init must
 * run before appId or application is read, because both are lateinit and throw if read unset.
 */
package app.botadmin.sdk

import android.app.Application
import app.bridge.BridgeRegistry
import app.bridge.ProviderBridge
import app.bridge.callback.AuthUrlProvider
import app.bridge.callback.ChatRightsProvider
import app.bridge.callback.MembersLoader
import app.bridge.callback.TokenProvider
import app.httpclient.ApiClient
import activity.BotAdminRequester
import activity.LocaleProvider
import messages.ResultsAdapter
import java.util.ArrayList

object BotAdminSdk {

    lateinit var appId: String

    lateinit var application: Application

    /**
     * Exposes BridgeRegistry itself through the ProviderBridge type, so it returns whatever
     * setProviders registered.
     */
    val provider: ProviderBridge
        get() = BridgeRegistry


    fun init(application: Application, appId: String) {
        this.application = application
        this.appId = appId

        ResultsAdapter.attachApplication(application)
        ResultsAdapter.configure(81, 0, 280)
    }

    /**
     * Only sets up ApiClient with the optional list of auth web URLs; it does not depend on init.
     */
    fun preload(application: Application, authWebUrl: ArrayList<String>?) {
        ApiClient.init(application, authWebUrl)
    }

    fun setProviders(
            authWebUrlProvider: AuthUrlProvider,
            pinnedMsgProvider: MembersLoader,
            botLoginInfo: TokenProvider,
            chatUserRightChecker: ChatRightsProvider,
            addSyraVan: BotAdminRequester,
            tgInfoProvider: LocaleProvider
    ) {
        // Each argument is forwarded to its matching BridgeRegistry setter.
        BridgeRegistry.setAuthUrlProvider(authWebUrlProvider)
        BridgeRegistry.setPinnedMsgProvider(pinnedMsgProvider)
        BridgeRegistry.setAccountProvider(botLoginInfo)
        BridgeRegistry.setRightsProvider(chatUserRightChecker)
        BridgeRegistry.setCallProvider(addSyraVan)
        BridgeRegistry.setTgInfoProvider(tgInfoProvider)
    }

}
