package app.photopick

import app.botadmin.sdk.BotAdminSdk
import app.webbridge.WebResponses
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jsbridge.ContactsAdapter
import jsbridge.DownloadManager

/**
 * 异步数据JS桥接处理器
 */
object AsyncDataJsBridge {

    fun createHandler(): ContactsAdapter {
        return ContactsAdapter { data, callBack ->
            loadData(data, callBack)
        }
    }

    fun loadData(data: String?, callBack: DownloadManager?) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                val botAdminToken = BotAdminSdk.instance.getToken()
                withContext(Dispatchers.Main) {
                    if (botAdminToken != null && callBack != null) {
                        WebResponses.respondRaw(callBack, botAdminToken)
                    } else {
                        callBack?.let { WebResponses.respondError(it, "Empty data !") }
                    }
                }
            }
        } catch (error: Throwable) {
            callBack?.let { WebResponses.respondError(it, "Bad params !") }
        }
    }
}
