/*
 * App-level setup entry points. initConfig stores appId and sets up Toaster, initNetConfig hands
 * interceptors to NexusHttpEngine, and initProviders registers six provider implementations with
 * TgBridgeManager. iTgBridger then exposes that same manager through the ITgBridger interface.
 */
package com.lanmerex.TmExtApp

import android.app.Application
import android.view.Gravity
import com.hjq.toast.Toaster
import com.lanmerex.TmExtApp.bridge.ITgBridger
import com.lanmerex.TmExtApp.bridge.TgBridgeManager
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetAuthWebUrl
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatPinnedMsg
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatUserRights
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetNexusCyvoRoInfo
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChat
import com.lanmerex.TmExtApp.bridge.interfaces.ITGInfo
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import okhttp3.Interceptor

object NexusApp {

    /**
     * lateinit, so reading it before initConfig throws UninitializedPropertyAccessException.
     */
    lateinit var appId: String

    fun initConfig(application: Application, appId: String) {
        setSApplication(application)
        this.appId = appId
        // The toast helpers in NexusExtensions call Toaster.show, which uses this setup.
        Toaster.init(application)
        // Toasts appear bottom-centre, with x offset 0 and y offset 280.
        Toaster.setGravity(Gravity.BOTTOM or Gravity.CENTER, 0, 280)
    }

    fun initNetConfig(application: Application, interceptorList: ArrayList<Interceptor>?) {
        // The list, or null, is passed through unchanged.
        NexusHttpEngine.init(application, interceptorList)
    }

    fun setSApplication(application: Application) {
    }

    fun initProviders(
        authWebUrlProvider: IGetAuthWebUrl,
        pinnedMsgProvider: IGetChatPinnedMsg,
        botLoginInfo: IGetNexusCyvoRoInfo,
        chatUserRightChecker: IGetChatUserRights,
        addSyraVan: IAddBotToChat,
        tgInfoProvider: ITGInfo
    ) {
        // Each provider goes to its own init method on TgBridgeManager.
        TgBridgeManager.apply {
            initAuthWebUrlProvider(authWebUrlProvider)
            initPinnedMsgProvider(pinnedMsgProvider)
            initBotLoginInfoProvider(botLoginInfo)
            initChatUserRightsProvider(chatUserRightChecker)
            initAddBotToChatProvider(addSyraVan)
            initTgInfoProvider(tgInfoProvider)
        }
    }

    val iTgBridger: ITgBridger
        get() = TgBridgeManager
}
