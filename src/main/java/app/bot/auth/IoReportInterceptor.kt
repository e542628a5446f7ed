/*
 * Rewraps any IOException thrown further down the OkHttp chain as IgnoreIoReportException; other
 * throwables are rethrown as they are, and responses pass through unchanged.
 */
package app.bot.auth

import com.lanmerex.IgnoreIoReportException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class IoReportInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = try {
            chain.proceed(request)
        } catch (ex: Throwable) {
            if (ex is IOException) {
                throw IgnoreIoReportException(ex)
            }
            throw ex
        }
        return response
    }

}
