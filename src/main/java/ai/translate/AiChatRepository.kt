/*
 * Sends an AI setting request on the caller's scope and reports the result on the main thread
 * through an AiResultListener. The request body is a JSON object with key, aiType and
 * withInfoList. When isAi is set and the call succeeds, the cached per-account user config is
 * cleared and the app config is refreshed from the network before success is reported.
 */
package ai.translate

import app.ai.AiResultListener
import app.net.await.CallAwait
import app.net.await.ErrorProvider
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.config.AppConfig
import com.lanmerex.gpt.AiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.telegram.messenger.UserConfig

class AiChatRepository(private val externalScope: CoroutineScope) : BaseRepository() {

    /**
     * Created on the first request from the BaseRepository service cache.
     */
    private val aiRepository: AiApi by lazy {
        getCachedService(AiApi::class.java)
    }

    fun requestAiMessage(
        isAi: Boolean,
        key: String,
        desc: Int,
        ipList: Boolean,
        callBack: AiResultListener
    ) {
        externalScope.launch {
            val jsonObject = JSONObject().apply {
                put("key", key)
                put("aiType", desc)
                put("withInfoList", ipList)
            }
            val request = aiRepository.setInfo(jsonObject)
            val call = CallAwait.awaitCall(request)
            // A null body and a body whose isSuccess is not true both go to the error branch
            // below.
            val body: AiResult? = successBody(call)

            withContext(Dispatchers.Main) {
                if (body?.isSuccess == true) {
                    if (isAi) {
                        com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount).clearCache()
                        AppConfig.instance.updateOnNetwork(
                            false,
                            object : AiResultListener {
                                override fun success(result: Any?) {
                                    callBack.success(body)
                                }

                                override fun onError(errorMsg: String?) {
                                    callBack.onError(errorMsg)
                                }
                            }
                        )
                    } else {
                        callBack.success(body)
                    }
                } else {
                    if (call is ErrorProvider) {
                        // The error text includes call.error only when the awaited call exposes it
                        // as an ErrorProvider.
                        callBack.onError("can't set ai msg: ${call.error}")
                    } else {
                        callBack.onError("can't set ai msg")
                    }
                }
            }
        }
    }
}
