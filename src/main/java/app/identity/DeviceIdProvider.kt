/*
 * Provides two device identifiers backed by the "device_sp" MmkvStore. The storage device ID is
 * fetched from DeviceIdentifier once and reused after that. The G-Aid token encrypts the Android
 * ID to a fixed public key. readAndroidId guards its cache with androidIdLock, so concurrent
 * callers read and fill it one at a time. Failure paths funnel into reportGenerationFailure, which
 * logs only the first failure because the flag is never cleared here.
 */
package app.identity

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import com.lanmerex.tlog.TLog
import crypto.CipherSuite
import device.info.DeviceIdentifier
import java.util.concurrent.atomic.AtomicBoolean
import storage.MmkvStore

object DeviceIdProvider {
    @JvmField
    val androidIdLock = Any()

    @JvmField
    val generationFailed = AtomicBoolean(false)

    /**
     * An empty string counts as missing. With a null context an empty ID is stored, and the next
     * call that has a context tries again.
     */
    fun getStorageDeviceId(context: Context?): String {
        val mmkv = MmkvStore.mmkvWithId("device_sp")
        var deviceId: String? = mmkv.getString("G-Device-ID", "")
        TLog.d("androidIdTest", "getStorageDeviceId: $deviceId")
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = if (context != null) DeviceIdentifier.getDeviceId(context) else ""
            mmkv.edit()
                .putString("G-Device-ID", deviceId)
                .apply()
        }
        return deviceId.orEmpty()
    }

    fun createGAid(context: Context?): String? {
        return try {
            // Null comes back only when nothing is cached and the context is null, so this exit
            // reports no failure.
            val androidId = readAndroidId(context) ?: return null
            val suite = CipherSuite(
                0.toByte(),
                32.toShort(),
                1.toShort(),
                1.toShort()
            )
            val publicKey = suite.deserializePublicKey(
                Base64.decode(
                    "Ol2aSD-cpTt1qwqCMb9y3rl-5QrWcohh96jn17_Kn2Y",
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                )
            )
            val sender = suite.setupSender(publicKey, "exampleapp/g-aid/v1".toByteArray(Charsets.UTF_8))
            val output = sender.seal(
                "G-Aid:v1:aid-20261022-9be7d7f9".toByteArray(Charsets.UTF_8),
                androidId.toByteArray(Charsets.UTF_8)
            )
            val encapsulatedKey = sender.encapsulatedKey()
            // Because the key length is fixed at 32 bytes, the key and the ciphertext can be
            // joined without a length prefix. Any other size is reported and yields null.
            if (encapsulatedKey.size != 32) {
                reportGenerationFailure()
                return null
            }
            // 结果为 封装密钥 + 密文 拼接后的 URL 安全 Base64
            val encodedOutput = Base64.encodeToString(
                encapsulatedKey + output,
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            )
            "v1.aid-20261022-9be7d7f9.$encodedOutput"
        } catch (e: Exception) {
            reportGenerationFailure()
            null
        }
    }

    // 优先返回本地缓存的 Android ID；未缓存时从系统读取，读取成功则写回本地。
    fun readAndroidId(context: Context?): String? {
        synchronized(androidIdLock) {
            val mmkv = MmkvStore.mmkvWithId("device_sp")
            val cached = mmkv.getString("G-Android-ID", null)
            if (cached != null) {
                return cached
            }
            if (context == null) {
                return null
            }

            var androidId: String? = null
            try {
                androidId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                reportGenerationFailure()
            }

            // A failed or null read returns the fallback string without caching it, so later calls
            // query the system setting again.
            if (androidId == null) {
                return "default_user_id"
            }
            mmkv.edit()
                .putString("G-Android-ID", androidId)
                .apply()
            return androidId
        }
    }

    fun reportGenerationFailure() {
        // compareAndSet lets only the first failing caller log, even across threads.
        if (generationFailed.compareAndSet(false, true)) {
            TLog.e("DeviceIdConfig", "g_aid_generation_failed")
        }
    }
}
