/*
 * The AI sink of the pre-send translation (RichTranslateController): sends the text, or each text
 * of a prebuilt request, to the backend's /ai/translate and reads its server-sent events ("info"
 * with the quota, "message" chunks up to [DONE], "error"). One request is active at a time: a new
 * setOptions, setPageIndex with its id or reset cancels the one before, and only the active
 * request reaches the callback, on the UI thread.
 */
package app.translate3

import app.httpclient.ApiClient
import com.google.gson.Gson
import com.lanmerex.gpt.ChatGptInfoEvent
import com.lanmerex.gpt.ChatGptMessageEventData
import com.lanmerex.gpt.ErrorEvent
import com.lanmerex.gpt.MelroDexToLimitException
import com.lanmerex.language.net.TranslationFailure
import com.lanmerex.config.UserConfig as LanmerexUserConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.tgnet.TLRPC
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class MelroDexSession(
    private val externalScope: CoroutineScope,
    private val account: Int,
) : TranslateView {

    @Volatile
    private var listener: TranslateCallback? = null
    private val activeRequestId = AtomicInteger(Int.MIN_VALUE)
    @Volatile
    private var job: Job? = null
    @Volatile
    private var call: Call? = null

    /** True while a request is sent or streamed and has not ended. */
    val hasActiveRequest: Boolean
        get() = activeRequestId.get() != Int.MIN_VALUE

    override fun setCallback(callback: TranslateCallback) {
        listener = callback
    }

    override fun setOptions(translateInfo: TranslateInfo) {
        cancelActive()
        val requestId = translateInfo.tokenCode
        activeRequestId.set(requestId)
        AndroidUtilities.runOnUIThread {
            if (activeRequestId.get() == requestId) listener?.onTranslateStart()
        }
        job = externalScope.launch(Dispatchers.IO) {
            try {
                val request = translateInfo.msgToTranslateRequest
                if (request != null && request.text.isNotEmpty()) {
                    // Each text of the prebuilt request is translated on its own, in order.
                    val result = TLRPC.TL_messages_translateResult()
                    for (text in request.text) {
                        val translated = TLRPC.TL_textWithEntities()
                        translated.text = if (text.text.isNullOrBlank()) text.text ?: "" else translate(requestId, translateInfo, text.text)
                        result.result.add(translated)
                    }
                    deliver(requestId) { it.onTranslated("", result) }
                } else {
                    val text = translate(requestId, translateInfo, translateInfo.msgText?.toString() ?: "")
                    deliver(requestId) { it.onTranslated(text, null) }
                }
            } catch (e: Throwable) {
                if (activeRequestId.get() == requestId) {
                    deliver(requestId) { it.onTranslateError(e) }
                }
            }
        }
    }

    override fun setPageIndex(position: Int) {
        if (activeRequestId.get() == position) {
            cancelActive()
        }
    }

    /** Cancels the active request; the callback stays for the next one. */
    fun reset() {
        cancelActive()
    }

    private fun cancelActive() {
        activeRequestId.set(Int.MIN_VALUE)
        call?.cancel()
        call = null
        job?.cancel()
        job = null
    }

    /** Ends the request and hands the outcome to the callback while the request is still active. */
    private fun deliver(requestId: Int, action: (TranslateCallback) -> Unit) {
        AndroidUtilities.runOnUIThread {
            if (activeRequestId.compareAndSet(requestId, Int.MIN_VALUE)) {
                listener?.let(action)
            }
        }
    }

    /** One streamed call: the joined chunks, or the stream's error as an exception. */
    private fun translate(requestId: Int, info: TranslateInfo, content: String): String {
        val translatorId = info.translator?.id ?: 0
        val body = JSONObject()
            .put("id", translatorId)
            .put("content", content)
            .put("targetLanguage", info.toLang ?: "")
            .toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(ApiClient.defaultBaseUrl + "/ai/translate")
            .header("Accept", "text/event-stream")
            .post(body)
            .build()
        val current = ApiClient.client.newCall(request)
        call = current
        if (activeRequestId.get() != requestId) current.cancel()
        current.execute().use { response ->
            if (!response.isSuccessful) {
                throw TranslationFailure("http", response.code)
            }
            val source = response.body?.source() ?: throw TranslationFailure("response_body", response.code)
            val result = StringBuilder()
            var event: String? = null
            val data = StringBuilder()
            while (true) {
                val line = source.readUtf8Line() ?: break
                if (line.isEmpty()) {
                    val name = event ?: "message"
                    val payload = data.toString()
                    event = null
                    data.setLength(0)
                    if (onEvent(requestId, info, translatorId, name, payload, result)) {
                        return result.toString()
                    }
                } else if (line.startsWith("event:")) {
                    event = line.substring(6).trim()
                } else if (line.startsWith("data:")) {
                    if (data.isNotEmpty()) data.append('\n')
                    data.append(line.substring(5).trim())
                }
            }
            throw IOException("AI translation stream closed before [DONE]")
        }
    }

    /** Handles one event; true once [DONE] arrived. */
    private fun onEvent(
        requestId: Int,
        info: TranslateInfo,
        translatorId: Int,
        name: String,
        payload: String,
        result: StringBuilder,
    ): Boolean {
        when (name) {
            "info" -> {
                val quota = Gson().fromJson(payload, ChatGptInfoEvent::class.java) ?: return false
                val remain = quota.remainCount
                val limit = quota.limitCount
                AndroidUtilities.runOnUIThread {
                    if (activeRequestId.get() != requestId) return@runOnUIThread
                    val used = if (remain != null && limit != null && remain >= 0) limit - remain else null
                    info.onSenderAiQuota?.invoke(used, limit)
                    if (remain != null) {
                        LanmerexUserConfig.getInstance(account).setTranslateRemain(translatorId, 0, remain)
                    }
                }
                if (remain != null && remain < 0) {
                    throw MelroDexToLimitException()
                }
            }
            "error" -> {
                val error = Gson().fromJson(payload, ErrorEvent::class.java)
                throw TranslationFailure("${error?.err_code} ${error?.toast}", error?.err_code)
            }
            else -> {
                if (payload == "[DONE]") return true
                val chunk = Gson().fromJson(payload, ChatGptMessageEventData::class.java)
                chunk?.choices?.firstOrNull()?.delta?.content?.let { result.append(it) }
            }
        }
        return false
    }
}
