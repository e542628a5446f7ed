/*
 * The backend's identifying request headers as a map, for senders that do not go through the
 * OkHttp chain (the Mixpanel sync transport): the same values HeaderInterceptor adds to each
 * request, read fresh on every call.
 */
package app.bot.auth

import android.text.TextUtils
import app.identity.DeviceIdProvider
import app.identity.FirebaseIdStore
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController

object RequestHeaders {

    fun common(): Map<String, String> {
        val context = ApplicationLoader.applicationContext
        val headers = LinkedHashMap<String, String>()
        headers["G-Ver"] = "1.9.0.5.1"
        headers["G-Device"] = "0"
        headers["G-Appid"] = context.packageName
        val channel = AndroidUtilities.getChannelId(context)
        headers["G-Channel"] = if (TextUtils.isEmpty(channel)) "" else channel
        headers["G-Did"] = DeviceIdProvider.getStorageDeviceId(context)
        DeviceIdProvider.createGAid(context)?.let { headers["G-Aid"] = it }
        FirebaseIdStore.getInstanceId()?.let { headers["G-cid"] = it }
        headers["Accept-Language"] = LocaleController.getCurrentLanguageCode() ?: ""
        return headers
    }
}
