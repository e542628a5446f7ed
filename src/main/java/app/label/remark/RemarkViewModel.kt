/*
 * Sends a contact remark (name, flag and note) to the label-manage service. On success, it stores
 * the remark in the selected account's config on the UI thread. The call runs in the external
 * scope on a context picked from the config result and awaits the API call. It then reports to the
 * listener: failures go either straight to onError or through the config result's handler. The
 * companion sorts chats into source-type codes.
 */
package app.label.remark

import app.ai.AiResultListener
import app.brivebex.BriveBexApi
import retrofit2.Call
import app.net.await.CallAwait
import app.net.await.ErrorProvider
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.config.ConfigHelper
import com.lanmerex.label_manage.RemarkInfo
import com.lanmerex.label_manage.SetUnitRemarkRequest
import com.lanmerex.label_manage.CommonResponse
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

class RemarkViewModel(private val externalScope: CoroutineScope) : BaseRepository() {
    private val remarkRepository: BriveBexApi = getCachedService(BriveBexApi::class.java)

    companion object ChatTypeHelper {
        fun getChatSourceType(chat: TLRPC.Chat?): Int {
            val isChannel = chat?.let { ChatObject.isChannel(it) } ?: false
            // Returns 4 when ChatObject.isChannel holds and 3 otherwise, including when the chat
            // is null.
            return if (isChannel) 4 else 3
        }

        fun isBroadcast(chat: TLRPC.Chat?): Boolean {
            return chat?.let {
                ChatObject.isChannel(it) && !it.megagroup
            } ?: false
        }

        fun isSupergroup(chat: TLRPC.Chat?): Boolean {
            return chat?.let {
                // True only for channels that are not broadcasts, that is, channels with megagroup
                // set; a null chat gives false.
                ChatObject.isChannel(it) && !isBroadcast(it)
            } ?: false
        }
    }

    fun setUnitRemark(userId: Long?, remarkName: String?, flag: Int?, note: String?, configResult: ConfigHelper.ConfigResult?, listener: AiResultListener?) {
        externalScope.launch(ConfigHelper.configContext(configResult)) {
            // userId must be non-null or !! throws; its absolute value is sent, so -42 and 42 give
            // the same remark.
            val remark = buildRemarkInfo(abs(userId!!), remarkName, flag, note)
            val request = SetUnitRemarkRequest(remark)
            val call: Call<CommonResponse> = remarkRepository.setUnitRemark(request)
            val apiResult = CallAwait.awaitCall(call)

            val body = apiResult.successBody<CommonResponse>()
            if (body?.success == true) {
                // The save is posted to the UI thread, while success is reported from the
                // coroutine right after.
                AndroidUtilities.runOnUIThread { saveRemarkInfo(remark) }
                listener?.success(true)
                return@launch
            }

            if (configResult == null) {
                listener?.onError("failed")
                return@launch
            }

            // A result that is not an ErrorProvider passes a null error; the handler gets
            // notifyRemarkFailed as its failure callback.
            val exception = (apiResult as? ErrorProvider)?.error
            configResult.handleError(exception ?: Exception("no remark result")) { notifyRemarkFailed(listener) }
        }
    }

    private fun buildRemarkInfo(userId: Long?, remarkName: String?, flag: Int?, note: String?): RemarkInfo {
        return RemarkInfo(userId, remarkName, flag, note)
    }

    private fun saveRemarkInfo(info: RemarkInfo) {
        com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).addRemark(info)
    }

    private fun notifyRemarkFailed(listener: AiResultListener?) {
        listener?.onError("failed")
    }
}
