/*
 * Judges from real responses whether the app's API host is reachable. It reports to
 * NetworkProbeManager.setConnectLanmerex and, on success, to ConfigHelper.markConnected with the
 * request start time. Other hosts and the probe path pass through untouched. A failed call or an
 * empty body counts as unreachable at once; otherwise the body is swapped for
 * DelegatingResponseBody over a ForwardingSource that copies up to 64 KiB into a prefix buffer as
 * the consumer reads. looksLikeApiPayload gives the verdict early for event streams and otherwise
 * at end of stream or on close, and cancelled calls report nothing.
 */
package app.bot.auth

import app.httpclient.NetworkHelper
import app.ids.NetworkProbeManager
import com.lanmerex.config.ConfigHelper
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

class ResponseTrackingInterceptor : Interceptor {

    /**
     * Keeps the wrapped body's length and type but serves reads from the tracking source, so the
     * consumer's own reads drive the check.
     */
    private class DelegatingResponseBody(
        private val body: ResponseBody,
        private val bufferedSource: BufferedSource
    ) : ResponseBody() {

        override fun contentLength(): Long = body.contentLength()

        override fun contentType(): MediaType? = body.contentType()

        override fun source(): BufferedSource = bufferedSource
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        if (!NetworkHelper.isSameApiHost(originalRequest.url.toString()) || originalRequest.url.encodedPath == "/common/network_probe") {
            return chain.proceed(originalRequest)
        }

        val errorReporter = originalRequest.tag(NetworkHelper.ErrorReporter::class.java)
        errorReporter?.setEnabled(true)

        val start = ConfigHelper.currentTimestamp()
        val response: Response = try {
            chain.proceed(originalRequest)
        } catch (e: IOException) {
            // A cancelled call is not a network failure, so it leaves the reachability state
            // alone; the exception is always rethrown.
            if (!chain.call().isCanceled()) {
                NetworkProbeManager.setConnectLanmerex(false)
            }
            throw e
        }

        // The body is inspected only when the final request, after any redirects, still targets
        // the API host.
        if (response.body != null && NetworkHelper.isSameApiHost(response.request.url.toString())) {
            val originalBody = response.body
            // A declared length of zero counts as unreachable, while an unknown length of -1 still
            // goes on to wrapping.
            if (originalBody == null || originalBody.contentLength() == 0L) {
                NetworkProbeManager.setConnectLanmerex(false)
                return response
            }
            return response.newBuilder().body(wrapResponseBody(originalBody, response.code, chain, start)).build()
        }
        return response
    }

    private fun wrapResponseBody(
        body: ResponseBody,
        code: Int,
        chain: Interceptor.Chain,
        requestStartMillis: Long
    ): ResponseBody {
        // Holds up to the first 64 KiB of the body for checking the payload.
        val prefix = Buffer()
        val limit = 65536
        val contentType = body.contentType()
        val contentTypeString = contentType?.toString()
        val isEventStream = contentType?.subtype == "event-stream"
        // finished lets the end-of-stream verdict run at most once; probed marks an event stream
        // that was already judged, which stops further copying and the final verdict.
        var finished = false
        var probed = false
        var bytesRead = 0L

        val source = body.source()
        val trackedSource = (object : ForwardingSource(source) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                return try {
                    val read = super.read(sink, byteCount)
                    if (read > 0L) {
                        bytesRead += read
                        val remaining = limit - prefix.size
                        if (remaining > 0L && !probed) {
                            val copyCount = Math.min(remaining, read)
                            val sourceSize = sink.size
                            // The new bytes sit at the tail of sink, so copying starts at
                            // sink.size minus read. For example, a 100-byte sink after a 40-byte
                            // read copies offsets 60 to 99, capped by the room left in prefix.
                            sink.copyTo(prefix, sourceSize - read, copyCount)
                        }
                        // Event streams are checked while they are still being read.
                        if (isEventStream && !probed && NetworkHelper.looksLikeApiPayload(code, contentTypeString, prefix.snapshot().toByteArray(), false)) {
                            probed = true
                            if (!chain.call().isCanceled()) {
                                NetworkProbeManager.setConnectLanmerex(true)
                                ConfigHelper.markConnected(requestStartMillis)
                            }
                            prefix.clear()
                        } else if (isEventStream && !probed && prefix.size == 65536L) {
                            // The buffer is full: keep only a short tail of the text.
                            val keep = prefix.readUtf8().substringAfterLast('\n').takeLast(1024)
                            prefix.writeUtf8(keep)
                        }
                    } else if (read == -1L) {
                        finishOnce()
                    }
                    read
                } catch (e: IOException) {
                    // Reports unreachable unless a verdict was already given or the call was
                    // cancelled; setting finished stops close from giving another verdict.
                    if (!finished && !chain.call().isCanceled()) {
                        NetworkProbeManager.setConnectLanmerex(false)
                    }
                    finished = true
                    prefix.clear()
                    throw e
                }
            }

            override fun close() {
                try {
                    super.close()
                } finally {
                    // Gives a verdict on close once every declared byte was read, which covers
                    // consumers that stop before seeing -1; unknown lengths finish only at end of
                    // stream.
                    if (body.contentLength() >= 0L && bytesRead == body.contentLength()) {
                        finishOnce()
                    }
                    prefix.clear()
                }
            }

            private fun finishOnce() {
                if (finished) {
                    return
                }
                finished = true
                if (chain.call().isCanceled() || probed) {
                    return
                }
                // truncated tells looksLikeApiPayload that the prefix is only the start of the
                // body. For example, 100000 bytes read with 65536 kept.
                val truncated = bytesRead > prefix.size
                val payloadLooksLikeApi = NetworkHelper.looksLikeApiPayload(code, contentTypeString, prefix.snapshot().toByteArray(), truncated)
                NetworkProbeManager.setConnectLanmerex(payloadLooksLikeApi)
                if (payloadLooksLikeApi) {
                    ConfigHelper.markConnected(requestStartMillis)
                }
                prefix.clear()
            }
        }).buffer()
        return DelegatingResponseBody(body, trackedSource)
    }
}
