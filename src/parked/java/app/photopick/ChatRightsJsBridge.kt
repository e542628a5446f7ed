package app.photopick

import app.botadmin.sdk.BotAdminSdk
import app.webbridge.WebResponses
import com.lanmerex.TmExtApp.web.js.JSGetChatUserRightsParam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jsbridge.ContactsAdapter
import jsbridge.DownloadManager

/**
 * 获取聊天权限JS桥接处理器
 */
object ChatRightsJsBridge {

    /**
     * 创建查询聊天权限的处理器
     */
    fun createHandler(): ContactsAdapter {
        return ContactsAdapter { data, callBack ->
            queryChatRights(data, callBack)
        }
    }

    /**
     * 查询聊天权限实现
     */
    fun queryChatRights(data: String?, callBack: DownloadManager?) {
        try {
            val param = data?.let { WebResponses.parseJson(it, JSGetChatUserRightsParam::class.java) }
            
            // 使用协程异步查询权限
            CoroutineScope(Dispatchers.IO).launch {
                val rights = BotAdminSdk.instance.getChatRights(param?.chatId ?: 0L, param?.onlyCache ?: false)
                
                // 返回结果到前端
                withContext(Dispatchers.Main) {
                    if (rights != null && callBack != null) {
                        WebResponses.respondSuccess(callBack, rights)
                    } else {
                        callBack?.let { WebResponses.respondError(it, "Empty data !") }
                    }
                }
            }
        } catch (error: Throwable) {
            callBack?.let { WebResponses.respondError(it, "Failed: ${error.message}") }
        }
    }
}
