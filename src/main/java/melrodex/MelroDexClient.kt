/*
 * Client of the backend's AI text endpoints (/ai/translate, /ai/correct): posts one text, or each
 * text of a prebuilt request, and reads the answer's server-sent events: "info" with the account's
 * quota (kept in UserConfig per translator and mode; remainCount -1 ends the request with
 * MelroDexToLimitException), "message" chunks up to [DONE], "error" as a TranslationFailure. One
 * request is active at a time: a new translate or a cancel with its id ends the one before, and
 * only the active request reaches the listener, on the UI thread.
 */
package melrodex

import app.httpclient.ApiClient
import app.translate3.TranslateCallback
import app.translate3.TranslateInfo
import com.google.gson.Gson
import com.lanmerex.gpt.ChatGptInfoEvent
import com.lanmerex.gpt.ChatGptMessageEventData
import com.lanmerex.gpt.ErrorEvent
import com.lanmerex.gpt.MelroDexToLimitException
import com.lanmerex.language.net.TranslationFailure
import com.lanmerex.config.UserConfig as LanmerexUserConfig
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * [mode] is the quota's engine in UserConfig: 0 translation, 1 correction.
 */
class MelroDexClient @JvmOverloads constructor(
    private val path: String,
    private val mode: Int,
    private val accountId: Int = UserConfig.selectedAccount,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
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

    fun setListener(listener: TranslateCallback?) {
        this.listener = listener
    }

    fun translate(info: TranslateInfo) {
        stop()
        val requestId = info.tokenCode
        activeRequestId.set(requestId)
        AndroidUtilities.runOnUIThread {
            if (activeRequestId.get() == requestId) listener?.onTranslateStart()
        }
        job = scope.launch(Dispatchers.IO) {
            try {
                val request = info.msgToTranslateRequest
                if (request != null && request.text.isNotEmpty()) {
                    // Each text of the prebuilt request is sent on its own, in order.
                    val result = TLRPC.TL_messages_translateResult()
                    for (text in request.text) {
                        val translated = TLRPC.TL_textWithEntities()
                        translated.text = if (text.text.isNullOrBlank()) text.text ?: "" else stream(requestId, info, text.text)
                        result.result.add(translated)
                    }
                    deliver(requestId) { it.onTranslated("", result) }
                } else {
                    val text = stream(requestId, info, info.msgText?.toString() ?: "")
                    deliver(requestId) { it.onTranslated(text, null) }
                }
            } catch (e: Throwable) {
                if (activeRequestId.get() == requestId) {
                    deliver(requestId) { it.onTranslateError(e) }
                }
            }
        }
    }

    /** Cancels the request with this id if it is the active one. */
    fun cancel(requestId: Int) {
        if (activeRequestId.get() == requestId) {
            stop()
        }
    }

    /** Cancels whatever request is active. */
    fun cancel() {
        stop()
    }

    /** The listener has the outcome: the ended request's call and job are dropped. */
    fun finish() {
        if (activeRequestId.get() == Int.MIN_VALUE) {
            call = null
            job = null
        }
    }

    private fun stop() {
        synchronized(this) {
            activeRequestId.set(Int.MIN_VALUE)
            call?.cancel()
            call = null
            job?.cancel()
            job = null
        }
    }

    private fun deliver(requestId: Int, action: (TranslateCallback) -> Unit) {
        AndroidUtilities.runOnUIThread {
            if (activeRequestId.compareAndSet(requestId, Int.MIN_VALUE)) {
                listener?.let(action)
            }
        }
    }

    /** One streamed call: the joined chunks, or the stream's error as an exception. */
    private fun stream(requestId: Int, info: TranslateInfo, content: String): String {
        val translatorId = info.translator?.id ?: 0
        val body = JSONObject()
            .put("id", translatorId)
            .put("content", content)
            .put("targetLanguage", info.toLang)
            .toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder()
            .url(ApiClient.defaultBaseUrl + path)
            .header("Accept", "text/event-stream")
            .post(body)
            .build()
        val current = ApiClient.client.newCall(request)
        synchronized(this) {
            if (activeRequestId.get() == requestId) call = current else current.cancel()
        }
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
            throw IOException("AI stream closed before [DONE]")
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
                    val config = LanmerexUserConfig.getInstance(accountId)
                    remain?.let { config.setTranslateRemain(translatorId, mode, it) }
                    limit?.let { config.setTranslateLimit(translatorId, mode, it) }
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
