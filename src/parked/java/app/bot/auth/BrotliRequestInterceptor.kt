/*
 * Brotli-compresses the body of requests whose URL contains "translate_multi" and marks them with
 * Content-Encoding: br. Other requests, and those without a body, pass through unchanged.
 * Compression happens while OkHttp writes the body, through the wrapper body.
 */
package app.bot.auth

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import org.brotli.wrapper.enc.BrotliOutputStream

class BrotliRequestInterceptor : Interceptor{
    /**
     * contentLength is not overridden, so it stays at RequestBody's default of -1 (unknown
     * length).
     */
    class BrotliRequestBody(private val body: RequestBody) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        override fun writeTo(sink: BufferedSink) {
            val brotliSink: BufferedSink = BrotliOutputStream(sink.outputStream()).sink().buffer()
            try {
                body.writeTo(brotliSink)
            } finally {
                // Closing ends the Brotli stream. Without it, the final compressed bytes would not be
                // written.
                brotliSink.close()
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        if (!original.url.toString()
                .contains("translate_multi")
        ) {
            return chain.proceed(original)
        }
        val body = original.body ?: return chain.proceed(original)

        val compressedRequest = original.newBuilder()
            .header("Content-Encoding", "br")
            .method(
                original.method,
                BrotliRequestBody(body)
            )
            .build()

        return chain.proceed(compressedRequest)
    }
}
