/*
 * Mirrors the download list held by ForwardRestrictionChecker onto an action bar item. The item is
 * shown with a looping Lottie animation while any download exists, and hidden when the list is
 * empty. After registerDownloadListener, all five download callbacks funnel into updateBadgeState;
 * unregisterDownloadListener removes the listener again. Other helpers pick a raw animation for
 * the stored speed level, and proxy or privacy icons from stored settings. menuItem must be
 * assigned before events arrive, or the visibility changes have no target.
 */
package app.download

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.ForwardRestrictionChecker
import drawables.DrawableUtils
import reporting.ErrorReporter
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities.dp
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController.getMainSettings
import org.telegram.messenger.R
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserConfig.selectedAccount
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.Components.RLottieDrawable

class DownloadIndicator : ForwardRestrictionChecker.DownloadListener {

    var menuItem: ActionBarMenuItem? = null
    private var lottieDrawable: RLottieDrawable? = null
    /**
     * Read only in updateBadgeState, so a change made through setHidden shows on the next event or
     * direct call.
     */
    private var hidden = false
    /**
     * Levels 0, 2 and 3 pick their own files. Level 1, the default when nothing is stored, shares
     * the else branch with any other value, so a stored 7 also gives the 1x animation.
     */
    fun getSpeedRawRes(): Int {
        val index = getMainSettings(selectedAccount).getInt("lanmerex_download_speed_level", 1)
        return when (index) {
            0 -> R.raw.speed_0_5x
            2 -> R.raw.speed_3x
            3 -> R.raw.speed_10x
            else -> R.raw.speed_1x
        }
    }
    fun getQrCodeIcon(context: Context): Drawable {
        return DrawableUtils.loadDrawable(context, R.drawable.qrcode_icon3)
    }
    fun getProxyIcon(): Drawable {
        // The icon follows isProxyEnabled, which is evaluated again on each call.
        return ErrorReporter.loadDrawable(ApplicationLoader.applicationContext, if (isProxyEnabled()) R.drawable.proxy_open2 else R.drawable.proxy_close3)
    }
    fun getPrivacyIcon(): Drawable? {
        // Only the presence of the key matters, here and in isPrivacySettingOpen, so a stored
        // false still counts as on.
        return getMainSettings(selectedAccount).run {
            if (contains(HIDE_PHONE_SETTING)) {
                ContextCompat.getDrawable(ApplicationLoader.applicationContext, R.drawable.icon_contact_privacy_setting_select)
            } else {
                ErrorReporter.loadDrawable(ApplicationLoader.applicationContext, R.drawable.icon_contact_privacy_setting_unselected)
            }
        }
    }

    fun isPrivacySettingOpen(): Boolean {
        return getMainSettings(selectedAccount).run {
            contains(HIDE_PHONE_SETTING)
        }
    }

    fun isProxyEnabled(): Boolean {
        val preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE)
        val pass = preferences.getString("proxy_ip", "")
        val enabled = preferences.getBoolean("proxy_enabled", false)
        val messageController = AccountInstance.getInstance(UserConfig.selectedAccount).messagesController
        // Returns true when the flag is on and the address is non-empty. Otherwise it returns true
        // only if the current account reports blockedCountry and at least one proxy is saved. For
        // example, the flag on with an empty address and no block gives false.
        return if (!enabled || TextUtils.isEmpty(pass)) {
            if (messageController.blockedCountry && !SharedConfig.proxyList.isEmpty()) {
                true
            } else {
                false
            }
        } else {
            true
        }
    }
    /**
     * Same level mapping as getSpeedRawRes; the three getters below follow it too.
     */
    fun getDownloadedRawRes(): Int {
        val index = getMainSettings(selectedAccount).getInt("lanmerex_download_speed_level", 1)
        return when (index) {
            0 -> R.raw.downloaded_05x
            2 -> R.raw.downloaded_3x
            3 -> R.raw.downloaded_10x
            else -> R.raw.downloaded_1x
        }
    }

    fun getDownloadingRawRes(): Int {
        val index = getMainSettings(selectedAccount).getInt("lanmerex_download_speed_level", 1)
        return when (index) {
            0 -> R.raw.downloading_05x
            2 -> R.raw.downloading_3x
            3 -> R.raw.downloading_10x
            else -> R.raw.downloading_1x
        }
    }

    fun getOriginDownloadedRawRes(): Int {
        val index = getMainSettings(selectedAccount).getInt("lanmerex_download_speed_level", 1)
        return when (index) {
            0 -> R.raw.origin_downloaded_05x
            2 -> R.raw.origin_downloaded_3x
            3 -> R.raw.origin_downloaded_10x
            else -> R.raw.origin_downloaded_1x
        }
    }

    fun getOriginDownloadingRawRes(): Int {
        val index = getMainSettings(selectedAccount).getInt("lanmerex_download_speed_level", 1)
        return when (index) {
            0 -> R.raw.origin_downloading_05x
            2 -> R.raw.origin_downloading_3x
            3 -> R.raw.origin_downloading_10x
            else -> R.raw.origin_downloading_1x
        }
    }

    fun registerDownloadListener() {
        ForwardRestrictionChecker.getInstance().addListener(this)
    }

    fun unregisterDownloadListener() {
        ForwardRestrictionChecker.getInstance().removeListener(this)
    }

    fun updateAnimationPointer() {
        // Re-points the existing animation at the current level's resource, and does nothing
        // before one is built.
        lottieDrawable?.updateNativePtr(getSpeedRawRes(), "download", null)
    }
    fun updateBadgeState() {
        when {
            // Rewinds to frame 0 only when playing, so the next start begins at the first frame.
            ForwardRestrictionChecker.getInstance().getDownloadList().isEmpty() -> {
                if (lottieDrawable?.isRunning == true) {
                    lottieDrawable?.stop()
                    lottieDrawable?.setCurrentFrame(0, true, false)
                }
                menuItem?.visibility = View.GONE
            }
            else -> {
                menuItem?.visibility = if (hidden) View.GONE else View.VISIBLE
                // Returning here keeps frequent progress events from restarting the running
                // animation.
                if (lottieDrawable?.isRunning == true) return
                // Built when absent, and rebuilt when the current drawable can no longer load frames.
                if (lottieDrawable == null || lottieDrawable?.canLoadFrames() == false) {
                    lottieDrawable = RLottieDrawable(getSpeedRawRes(), "" + "download", dp(38F), dp(38F), true, null)
                }
                lottieDrawable?.setAutoRepeat(1)
                lottieDrawable?.start()
            }
        }
    }

    fun setHidden(value: Boolean) {
        this.hidden = value
    }

    override fun onNewDownload(downloadInfo: DownloadInfo) {
        // Each callback ignores downloadInfo and recomputes from the whole list.
        updateBadgeState()
    }

    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        updateBadgeState()
    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
        updateBadgeState()
    }

    override fun onDownloadFailed(downloadInfo: DownloadInfo, canRetry: Boolean) {
        updateBadgeState()
    }

    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        updateBadgeState()
    }

    companion object {
        /**
         * Its mere presence in the main settings marks the privacy option as on.
         */
        private const val HIDE_PHONE_SETTING = "open_privacy_setting"
    }
}
