/*
 * Rebuilds each outgoing request with extra name and value pairs passed to the builder's addHeader
 * and header, then proceeds down the chain with the rebuilt request. The values are read fresh on
 * every call from the locale controller, the application context, the device id provider and the
 * Firebase id store, and nothing is kept between requests. Only the plural language code may need
 * the UI thread. Any throwable while resolving it drops just the G-Lang pair.
 */
package app.bot.auth

import android.os.Looper
import android.text.TextUtils
import app.identity.DeviceIdProvider
import app.identity.FirebaseIdStore
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Interceptor
import okhttp3.Response
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newBuilder = originalRequest.newBuilder()

        try {
            val langCode = resolvePluralLangCode()
            if (langCode != null) {
                newBuilder.addHeader("G-Lang", langCode)
            }
        } catch (e: Throwable) {
            // The language header is left out if it cannot be resolved.
        }

        newBuilder.addHeader("G-Ver", "1.9.0.5.1")
        newBuilder.addHeader("G-Device", "0")

        val appId = ApplicationLoader.applicationContext.getPackageName()
        newBuilder.addHeader("G-Appid", appId)

        if (ApplicationLoader.applicationContext != null) {
            val channel = AndroidUtilities.getChannelId(ApplicationLoader.applicationContext)
            // An empty or null channel id is sent as an empty string rather than being skipped.
            newBuilder.addHeader("G-Channel", if (TextUtils.isEmpty(channel)) "" else channel)
        }

        val storageDeviceId = DeviceIdProvider.getStorageDeviceId(ApplicationLoader.applicationContext)
        newBuilder.addHeader("G-Did", storageDeviceId)

        val aid = DeviceIdProvider.createGAid(ApplicationLoader.applicationContext)
        if (aid != null) {
            newBuilder.addHeader("G-Aid", aid)
        }

        val cid = FirebaseIdStore.getInstanceId()
        if (cid != null) {
            newBuilder.addHeader("G-cid", cid)
        }

        val currentLanguageCode = LocaleController.getCurrentLanguageCode()
        newBuilder.header(languageHeaderName, currentLanguageCode ?: "")

        return chain.proceed(newBuilder.build())
    }

    /**
     * Returns the first non-blank value from four sources in order: the controller's current
     * plural code, the current locale info's plural code, the current plural code read again, and
     * finally an empty string, so it never returns null. For example, a blank current code and a
     * locale info code of "en" give "en".
     */
    private fun resolvePluralLangCode(): String? {
        val pluralCode = LocaleController.getCurrentPluralLangCode()
        if (!pluralCode.isNullOrBlank()) {
            return pluralCode
        }
        var localePluralCode: String? = null
        // On the main thread the locale info is read directly, because waiting there on a posted
        // task would block the thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            localePluralCode = LocaleController.getInstance().getCurrentLocaleInfo()?.pluralLangCode
        } else {
            // The locale info is read on the UI thread, waiting at most timeoutSeconds.
            val task: FutureTask<String?> = FutureTask(Callable { HeaderInterceptor.currentLocalePluralCode() })
            AndroidUtilities.runOnUIThread(task)
            try {
                localePluralCode = task[timeoutSeconds, TimeUnit.SECONDS]
            } catch (e: TimeoutException) {
                AndroidUtilities.cancelRunOnUIThread(task)
                // The UI post is withdrawn and the task is cancelled without interrupting. The
                // code stays null, so the fallback below applies.
                task.cancel(false)
            } catch (e: InterruptedException) {
                AndroidUtilities.cancelRunOnUIThread(task)
                task.cancel(false)
                Thread.currentThread().interrupt()
            } catch (e: ExecutionException) {
                // Falls back to the current plural code below.
            }
        }
        if (!localePluralCode.isNullOrBlank()) {
            return localePluralCode
        }
        val fallback = LocaleController.getCurrentPluralLangCode()
        return if (!fallback.isNullOrBlank()) fallback else ""
    }

    private val languageHeaderName = "Accept-Language"
    /**
     * Longest wait, in seconds, for the UI thread before falling back.
     */
    private val timeoutSeconds = 10L

    companion object {

        private fun currentLocalePluralCode(): String? {
            return LocaleController.getInstance().getCurrentLocaleInfo()?.pluralLangCode
        }
    }
}
