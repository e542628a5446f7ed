/*
 * Shows server messages as toasts. A 201 reply is read as JSON carrying err_code and an optional
 * toast text, which is shown on the UI thread. Other failed replies under a "/disk" path show the
 * status code with a network error string. The 201 body is read into a string, and the response is
 * rebuilt from it so later readers still get the content.
 */
package app.bot.auth

import android.widget.Toast
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.R

class ToastErrorInterceptor : Interceptor {
    companion object

    private val diskPath = listOf("/disk")

    /**
     * Plain prefix match, so "/diskette" also counts as a disk path.
     */
    private fun containsDiskPath(test: String): Boolean {
        return diskPath.any { path ->
            test.startsWith(path)
        }
    }

    private fun showToast(code: Int, toast: String) {
        // optString returns an empty string when "toast" is missing, so a 201 with no toast shows
        // nothing.
        if (toast.isEmpty()) {
            return
        }
        ApplicationLoader.applicationContext?.let {
            Toast.makeText(it, toast, Toast.LENGTH_LONG).show()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        request.url.toUri().let { httpUrl ->
            if (response.code == 201) {
                try {
                    response.body?.let {
                        val body = it.string()
                        val newBody = response.newBuilder()
                            .body(body.toResponseBody(it.contentType()))
                            .build()
                        // The response is replaced before parsing, so even when err_code is
                        // missing and an exception is logged, the caller still gets a readable
                        // body.
                        response = newBody
                        val jsonObject = JSONObject(body)
                        val errorCode = jsonObject.getInt("err_code")
                        val toast = jsonObject.optString("toast")
                        AndroidUtilities.runOnUIThread {
                            showToast(errorCode, toast)
                        }
                    }
                } catch (e: Throwable) {
                    FileLog.e(e)
                }
            } else if (!response.isSuccessful) {
                httpUrl.path.let {
                    if (containsDiskPath(it)) {
                        AndroidUtilities.runOnUIThread {
                            showToast(
                                response.code,
                                "${response.code} ${ApplicationLoader.applicationContext?.getString(
                                    R.string.network_error
                                )}"
                            )
                        }
                    }
                }
            }
        }

        return response
    }
}
