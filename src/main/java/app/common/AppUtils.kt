/*
 * Holds small static helpers: a bit-flag test, a check for whether the user should be treated as a
 * Simplified Chinese user, a runner that swallows any throwable, and a toggle for a button that
 * spins while disabled. isChineseUser tries the phone numbers of logged-in accounts first, then
 * the app's chosen language, then the system locale, and isChineseLocale does the locale matching
 * for the last two steps.
 */
package app.common

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import java.util.Locale
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig

object AppUtils {

    @JvmStatic
    fun hasFlag(flags: Int, bitmask: Int): Boolean {
        return (flags and bitmask) == bitmask
    }

    @JvmStatic
    fun isChineseUser(): Boolean {
        if (hasChinesePhoneAccount()) {
            return true
        }
        val localeController = LocaleController.getInstance()
        val currentInfo = localeController.currentLocaleInfo
        val currentLocale = localeController.currentLocale
        // pluralLangCode is preferred and shortName used only when it is null; the code is checked
        // before currentLocale, so it decides whenever it is a known Chinese variant.
        val languageCode = currentInfo?.pluralLangCode ?: currentInfo?.shortName
        if (isChineseLocale(currentLocale, languageCode)) {
            return true
        }
        // The system default locale is checked with no language code, so only its own fields
        // decide.
        return isChineseLocale(localeController.systemDefaultLocale)
    }

    // Checks the first 10 account slots for an activated user whose phone starts with "86".
    @JvmStatic
    fun hasChinesePhoneAccount(): Boolean {
        for (accountNum in 0 until 10) {
            val userConfig = UserConfig.getInstance(accountNum)
            if (!userConfig.isClientActivated) {
                continue
            }
            val currentUser = userConfig.currentUser ?: continue
            // Non-digits are stripped so "+86 138..." becomes "86138..."; the length check
            // requires at least one digit after the prefix.
            val phone = currentUser.phone?.filter { it.isDigit() }.orEmpty()
            if (phone.length > 2 && phone.startsWith("86", ignoreCase = false)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isChineseLocale(locale: Locale?, languageCode: String? = null): Boolean {
        // Separators and case are normalized, e.g. "zh-TW" becomes "zh_tw" and returns false
        // whatever the locale says; codes in neither list fall through to the locale checks.
        val normalizedCode = languageCode?.replace('-', '_')?.lowercase(Locale.US)
        when (normalizedCode) {
            "zh", "zh_cn", "zh_sg", "zh_hans" -> return true
            "zh_tw", "zh_hk", "zh_mo", "zh_hant" -> return false
        }
        if (locale == null) {
            return false
        }
        if (locale == Locale.SIMPLIFIED_CHINESE) {
            return true
        }
        val language = locale.language
        if (!language.equals("zh", ignoreCase = true)) {
            return false
        }
        // A script subtag, when set, decides before the country; a locale with no script falls
        // through to the country test.
        val script = locale.script
        if (script.equals("Hans", ignoreCase = true)) {
            return true
        }
        if (script.equals("Hant", ignoreCase = true)) {
            return false
        }
        // zh with country CN or SG is accepted; any other country is decided by isBlank.
        return locale.country.equals("CN", ignoreCase = true) ||
            locale.country.equals("SG", ignoreCase = true) ||
            locale.country.isBlank()
    }

    @JvmStatic
    fun runSafely(block: () -> Unit, onFinally: (() -> Unit)? = null) {
        try {
            block.invoke()
        } catch (throwable: Throwable) {
            checkThrowable(throwable)
        } finally {
            onFinally?.invoke()
        }
    }

    @JvmStatic
    fun checkThrowable(throwable: Throwable) {
        // Errors passed here are intentionally ignored.
    }

    @JvmStatic
    fun updateEvravioButton(evravioButton: ImageView, enable: Boolean, isPhotoViewer: Boolean) {
        if (evravioButton.isEnabled == enable) {
            if (!enable && evravioButton.animation == null) {
                val rotateAnimation = RotateAnimation(
                    0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                rotateAnimation.setDuration(1000)
                // -1 is Animation.INFINITE, so the rotation repeats until the animation is
                // cleared.
                rotateAnimation.setRepeatCount(-1)
                rotateAnimation.setInterpolator(LinearInterpolator())
                evravioButton.startAnimation(rotateAnimation)
            }
            return
        }

        evravioButton.isEnabled = enable
        if (enable) {
            evravioButton.setImageResource(
                if (isPhotoViewer) R.drawable.ic_evravio_photo_viewer else R.drawable.ic_evravio_feed_video
            )
            evravioButton.animation?.cancel()
            evravioButton.clearAnimation()
            // Resetting rotation makes the enabled icon draw upright after the spin is cleared.
            evravioButton.rotation = 0f
        } else {
            evravioButton.setImageResource(
                if (isPhotoViewer) R.drawable.ic_evravio_photo_viewer_loading else R.drawable.ic_evravio_feed_video_loading
            )
            val rotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotateAnimation.setDuration(1000)
            rotateAnimation.setRepeatCount(-1)
            rotateAnimation.setInterpolator(LinearInterpolator())
            evravioButton.startAnimation(rotateAnimation)
        }
    }
}
