/*
 * Builds the table of named handlers that a web page can call through the JS bridge, keyed by the
 * method names the page uses. registerHandlers fills a new handlers map on each call, and the canIUse
 * handler it registers reads that same map to say whether a name is registered, so it only answers meaningfully
 * after registration. Local handlers reply through respondRaw with plain strings. The submit reply
 * is sent from a main-thread coroutine.
 */
package app.webbridge

import androidx.appcompat.app.AppCompatActivity
import app.botadmin.sdk.BotAdminSdk
import app.botadmin.sdk.SdkUtils
import app.photopick.AsyncDataJsBridge
import app.photopick.ChatRightsJsBridge
import app.photopick.OpenWebJsBridge
import app.photopick.PhotoPicker
import app.photopick.PinnedMsgJsBridge
import app.photopick.PinnedMsgListJsBridge
import jsbridge.ContactsAdapter
import jsbridge.DownloadManager
import webagent.Agent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object WebBridge {

    /**
     * Coroutines launched here run on the main dispatcher, so replies sent from them reach the
     * callback on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Because these are getters, each access creates a new ContactsAdapter, so every
     * registerHandlers call stores a fresh instance.
     */
    private fun canIUseHandler(handlers: Map<String, ContactsAdapter>) =
        ContactsAdapter { data, bridgeCallback ->
            checkCanIUse(handlers, data, bridgeCallback)
        }

    private val isDarkHandler
        get() = ContactsAdapter { data, bridgeCallback ->

            isDark(data, bridgeCallback)
        }

    private val localHandler
        get() = ContactsAdapter { data, bridgeCallback ->

            getLocal(data, bridgeCallback)
        }

    private fun checkCanIUse(handlers: Map<String, ContactsAdapter>, data: Any?, calback: DownloadManager) {
        val canUse = data.toString()

        // 已注册返回 1，否则返回 0
        handlers.keys.contains(canUse).let {
            // For example, "isDark" after registration gives "1" and "foo" gives "0". A null
            // payload becomes the string "null", which also gives "0".
            calback.respondRaw((if (it) 1 else 0).toString())
        }
    }

    private fun isDark(data: Any?, calback: DownloadManager) {

        // The Boolean is sent as the text "true" or "false".
        calback.respondRaw(BotAdminSdk.provider.isDark.toString())
    }

    private fun getLocal(data: Any?, calback: DownloadManager) {
        // When the provider has no locale, no reply is sent at all. Otherwise only the language
        // code, such as "en", is returned.
        BotAdminSdk.provider.locale?.let {

            calback.respondRaw(it.language)
        }
    }

    private val submitHandler =
        ContactsAdapter { data, bridgeCallback ->

            submitFromWeb(data, bridgeCallback)
        }

    private fun submitFromWeb(data: String?, bridgeCallback: DownloadManager?) {
        //接收web页面的参数
        data?.let {

            SdkUtils.logMessage(it)
        }

        // The payload is only logged, and the page always gets the same fixed text back.
        scope.launch {
            //处理H5调用，返回处理结果
            bridgeCallback?.respond("android --> JS hello ,I am android callback")
        }

    }

    /**
     * The handler captures the given activity so the page can close the screen that hosts it.
     */
    fun closeWebAppPageHandler(activity: AppCompatActivity) =
        ContactsAdapter { data, bridgeCallback ->

            closeActivity(activity, data, bridgeCallback)
        }

    private fun closeActivity(
        activity: AppCompatActivity,
        data: Any?,
        bridgeCallback: DownloadManager?
    ) {
        // The payload and callback are not used, so the page gets no reply. Any exception from
        // finish is printed rather than passed up.
        try {
            activity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun registerHandlers(
        agent: Agent,
        activity: AppCompatActivity
    ): MutableMap<String, ContactsAdapter> {
        // Each call builds and returns its own map, so handlers that depend on an activity stay
        // with the screen that registered them and are not kept after it is gone.
        val handlers = mutableMapOf<String, ContactsAdapter>()
        handlers["canIUse"] = canIUseHandler(handlers)
        handlers["submitFromWeb"] = submitHandler
        handlers["getPinnedMsgList"] = PinnedMsgListJsBridge.createHandler()
        handlers["uploadImgFromWeb"] = PhotoPicker(activity)
        handlers["getLoginInfo"] = AsyncDataJsBridge.createHandler()
        handlers["closeWebAppPage"] = closeWebAppPageHandler(activity)
        handlers["openUrl"] = OpenWebJsBridge.createHandler(activity)
        handlers["getMyRightsInChat"] = ChatRightsJsBridge.createHandler()
        handlers["addBotToChat"] = PinnedMsgJsBridge.createHandler(activity)
        handlers["isDark"] = isDarkHandler
        handlers["getLocal"] = localHandler

        return handlers
    }
}
