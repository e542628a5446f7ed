/*
 * Helpers that decide whether a response body sample looks like API data, and that track transient
 * network failures for each operation. A caller puts an ErrorTimestamps into the coroutine context
 * through asEventListener. wrapFactory reads it from a thread-local and tags each API-host
 * request, except the skipped paths, with an ErrorReporter bound to that operation. An enabled
 * reporter records transient IOExceptions with an elapsed-realtime timestamp. findTimestamp later
 * finds that timestamp by walking a failure's cause chain.
 */
package app.httpclient

import android.os.SystemClock
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.asContextElement
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object NetworkHelper {

    /**
     * Checks if the JSON object contains a numeric "err_code" field and a string "err_msg" field.
     */
    private fun hasErrorCode(content: String): Boolean {
        // Malformed JSON raises IOException or IllegalStateException, which counts as having no
        // error code.
        return try {
            JsonReader(content.reader()).use { reader ->
                when (reader.peek()) {
                    JsonToken.BEGIN_OBJECT -> {
                        return parseErrorCode(reader)
                    }

                    else -> false
                }
            }
        } catch (e: IOException) {
            false
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Scans only the top-level members. It is true once err_code is a NUMBER token that parses as
     * a Long and err_msg is a STRING, in either order. A wrong token type on either key returns
     * false at once, so {"err_code":"5","err_msg":"x"} fails. {"err_code":1.5,"err_msg":"x"}
     * reaches the end and also returns false.
     */
    private fun parseErrorCode(reader: JsonReader): Boolean {
        reader.beginObject()
        var matchErrCode = false
        var matchErrMsg = false
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "err_code" -> matchErrCode = when (reader.peek()) {
                    JsonToken.NUMBER -> {
                        reader.nextString().toLongOrNull() != null
                    }

                    else -> return false
                }

                "err_msg" -> when (reader.peek()) {
                    JsonToken.STRING -> {
                        matchErrMsg = true
                        if (matchErrCode) {
                            return true
                        }
                        // Here err_msg came before err_code, so its value is skipped and the scan
                        // continues.
                        reader.skipValue()
                    }

                    else -> return false
                }

                else -> reader.skipValue()
            }
            if (matchErrCode && matchErrMsg) {
                return true
            }
        }
        return false
    }


    /**
     * Requests to these encoded paths are never tagged, so their failures are never recorded.
     */
    private val SKIP_PATHS = setOf(
        "/common/network_probe",
        "/message/translate_multi",
        "/ai/translate",
        "/ai/correct",
    )

    fun wrapFactory(delegate: Call.Factory): Call.Factory = Call.Factory { request ->
        val op = operationHolder.get()
            ?: return@Factory delegate.newCall(request)
        if (!isSameApiHost(request.url.toString())
            || request.url.encodedPath in SKIP_PATHS
        ) {
            return@Factory delegate.newCall(request)
        }
        val requestWithCancel = request.newBuilder()
            .tag(ErrorReporter::class.java, ErrorReporter(op))
            .build()
        delegate.newCall(requestWithCancel)
    }

    @JvmStatic
    fun isSameApiHost(url: String): Boolean {
        // The scheme, host and port must all match the default base URL. If either URL fails to
        // parse, the result is false.
        val httpUrl = url.toHttpUrlOrNull() ?: return false
        val apiUrl = ApiClient.getDefaultBaseUrl().toHttpUrlOrNull() ?: return false
        return httpUrl.scheme == apiUrl.scheme
            && httpUrl.port == apiUrl.port
            && httpUrl.host == apiUrl.host
    }

    /**
     * Set and restored by the element from asEventListener, so it holds an operation only while a
     * coroutine carrying that element runs on this thread.
     */
    private val operationHolder = ThreadLocal<ErrorTimestamps>()

    class ErrorTimestamps {
        // Keys are compared by identity, so only the exact recorded instance matches, never an
        // equal exception.
        private val timestamps = IdentityHashMap<Throwable, Long>()

        @Synchronized
        fun findTimestamp(throwable: Throwable?): Long? {
            var cause = throwable
            // Walks at most 32 causes. It returns null at the first CancellationException, so a
            // cancellation never yields a timestamp.
            repeat(32) {
                cause ?: return null
                if (cause is CancellationException)
                    return null
                timestamps[cause]?.let { return it }
                cause = cause.cause
            }
            return null
        }

        @Synchronized
        fun recordTimestamp(error: IOException) {
            timestamps[error] = SystemClock.elapsedRealtimeNanos()
        }

        fun asEventListener(): ThreadContextElement<ErrorTimestamps> = operationHolder.asContextElement(this)
    }

    class ErrorReporter(
        private val operation: ErrorTimestamps
    ) {
        @Volatile
        private var enabled = false

        @Volatile
        private var reported = false
        fun reportError(error: IOException) {
            if (!enabled || reported) {
                return
            }
            // Checks up to 32 causes and skips cancellations. The outer error is recorded, not the
            // matching cause, and findTimestamp starts its walk from that outer error.
            for (cause in generateSequence<Throwable>(error) { it.cause }
                .take(32)
                .filter {
                    when (it) {
                        is CancellationException -> false
                        else -> true
                    }
                }) {
                if (NetworkHelper.run { cause.isTransientNetworkException() }) {
                    operation.recordTimestamp(error)
                    break
                }
            }
        }

        fun setReported(reported: Boolean) {
            this.reported = reported
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    /**
     * 判断这个错误是否是网络错误。
     */
    private fun Throwable.isTransientNetworkException(): Boolean {
        // An InterruptedIOException counts only when its message is exactly "timeout".
        return this is UnknownHostException ||
            this is SocketException ||
            this is SSLException ||
            this is SocketTimeoutException ||
            this is InterruptedIOException && this.message == "timeout"
    }

    /**
     * 判断响应样本是否像接口返回的数据；HTML 响应一律返回 false。
     * @param code 状态码
     * @param mimeType mime 类型
     * @param sample 响应开头的样本
     */
    @JvmStatic
    fun looksLikeApiPayload(
        code: Int,
        mimeType: String?,
        sample: ByteArray,
        isLengthFit: Boolean
    ): Boolean {
        if (sample.isEmpty()) return false
        val decodedSample = sample.toString(Charsets.UTF_8)
            .trim('\uFEFF', ' ', '\t', '\r', '\n')
        if (decodedSample.isEmpty()) return false
        val mimeType = mimeType.orEmpty().substringBefore(';').trim().lowercase()
        if (mimeType == "text/html" || decodedSample.startsWith("<")) {
            return false
        }
        // Parses one JSON value. Any non-whitespace after it makes nextClean return something
        // other than the end marker, so "{}x" gives null while "{} " gives the object.
        val payloadTry = try {
            JSONTokener(decodedSample).run {
                val root = nextValue()
                root.takeIf { nextClean() == Char.MIN_VALUE }
            }
        } catch (e: JSONException) {
            null
        }
        // An object with an Int err_code and a String err_msg is accepted whatever the status
        // code.
        if ((payloadTry as? JSONObject)?.let { it.opt("err_code") is Int && it.opt("err_msg") is String } == true) {
            return true
        }
        // This check stops as soon as both keys are seen. It can therefore accept a cut-off sample
        // such as {"err_code":5,"err_msg":"a, which the full parse rejects.
        if (isLengthFit && hasErrorCode(decodedSample)) {
            return true
        }
        // Once the error shape has failed, any status outside 2xx rejects the sample.
        if (code !in 200..299) {
            return false
        }
        return when {
            mimeType == "text/event-stream" -> {
                // The sample needs at least one "data:" line with non-blank content after the
                // colon.
                decodedSample.lineSequence().any {
                    it.startsWith("data:") && it.substringAfter(':').isNotBlank()
                }
            }

            // JSON types need a complete, non-null parse. When isLengthFit is true, a leading
            // brace or bracket is enough.
            mimeType == "application/json"
                || mimeType.endsWith("+json")
                || decodedSample.startsWith("{")
                || decodedSample.startsWith("[")
                -> payloadTry != null && payloadTry != JSONObject.NULL
                || isLengthFit && (decodedSample.startsWith("{") || decodedSample.startsWith("["))

            else -> {
                (payloadTry != null && payloadTry != JSONObject.NULL
                    || mimeType.isNotEmpty()
                    ) && mimeType != "application/xhtml+xml"
            }
        }
    }
}
