/*
 * Builds the table of named handlers that JavaScript on a web page can call through the jsbridge
 * library, keyed by the name the page uses. Each call to getInjectBridges fills a fresh map. The
 * canIUse handler holds that same map, so it can tell the page which names exist. Handlers that
 * close or launch from the page receive the activity. The theme and locale handlers read from
 * NexusApp.iTgBridger and reply through the callback extensions.
 */
package com.lanmerex.TmExtApp.web.js

import androidx.appcompat.app.AppCompatActivity

import com.github.lzyzsd.jsbridge.BridgeHandler
import webcontainer.AgentWeb
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.NexusExtensions
import com.lanmerex.TmExtApp.web.js.bridges.JSUploadImageHandler
import com.lanmerex.TmExtApp.web.js.bridges.getAddBotIntoChatHandler
import com.lanmerex.TmExtApp.web.js.bridges.getBotLoginLoginHandler
import com.lanmerex.TmExtApp.web.js.bridges.getChatUserRightsHandler
import com.lanmerex.TmExtApp.web.js.bridges.getOpenWebHandler
import com.lanmerex.TmExtApp.web.js.bridges.getPinnedMsgHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object JSBridgeMap {
    /**
     * Shared by every map this object builds, and used to send replies on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    fun getInjectBridges(agent: AgentWeb, activity: AppCompatActivity): Map<String, BridgeHandler> {
        // Each call builds its own map, so a closed page's activity is not kept by this object.
        val map = mutableMapOf<String, BridgeHandler>()
        return map.apply {
            // canIUse holds the map itself, not a copy, so once this block finishes it sees all
            // eleven names, its own included.
            put("canIUse",canIUse(map))
            put("submitFromWeb",submitFromWeb)
            put("getPinnedMsgList",getPinnedMsgHandler())
            put("uploadImgFromWeb",JSUploadImageHandler(activity))
            put("getLoginInfo",getBotLoginLoginHandler())
            put("closeWebAppPage",closeWebSelfHandler(activity))
            put("openUrl",getOpenWebHandler(activity))
            put("getMyRightsInChat",getChatUserRightsHandler())
            put("addBotToChat",getAddBotIntoChatHandler(activity))
            put("isDark",isDark())
            put("getLocal",localInfo())
        }
    }

    /**
     * A single instance shared by all pages. Non-null text is passed to NexusExtensions'
     * shortToast, and null text is skipped.
     */
    private val submitFromWeb = BridgeHandler { s, function ->
        s?.let { with(NexusExtensions) { it.shortToast() } }
        // The reply is sent from a coroutine on the main dispatcher, so it may arrive after this
        // handler returns.
        mainScope.launch {
            function?.onCallBack("android --> JS hello ,I am android callback")
        }
    }

    fun closeWebSelfHandler(activity: AppCompatActivity): BridgeHandler {
        return BridgeHandler { data: String?, function ->
            try {
                // No callback is sent; a failure is only printed, so the page never learns of it.
                activity.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun canIUse(map: Map<String, BridgeHandler>): BridgeHandler {
        // A null name becomes the text "null", which matches no key, so the answer is "0".
        return BridgeHandler { data: String?, function ->
            val method = data.toString()
            // "1" if the method is registered, otherwise "0"
            function?.onResponseString((if (map.keys.contains(method)) 1 else 0).toString())
        }
    }

    fun isDark(): BridgeHandler {
        // Replies with the text form of isDarkMode().
        return BridgeHandler { data: String?, function ->
            function?.onResponseString(NexusApp.iTgBridger.isDarkMode().toString())
        }
    }

    fun localInfo(): BridgeHandler {
        return BridgeHandler { data: String?, function ->
            NexusApp.iTgBridger.getCurrentLocal()?.let {
                function?.onResponseString(it.language)
            }
        }
    }

}
