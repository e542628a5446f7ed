/*
 * Keeps a download indicator in an action bar in step with the download queue, and supplies icons
 * picked from user preferences. After registerListener, every DownloadManager event calls
 * refreshState. That call reads the waiting list to show or hide menuItem and to start, rewind or
 * rebuild loadingAnimation. The caller assigns both fields and calls unregisterListener to stop
 * updates. The icon getters read the selected account's main settings or the "mainconfig"
 * preferences on every access, so they follow setting changes without caching.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import app.skin.SkinEngine
import app.util2.UiHelper
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.Components.RLottieDrawable

class DownloadStatusController : DownloadManager.DownloadListener {
    var menuItem: ActionBarMenuItem? = null
    var loadingAnimation: RLottieDrawable? = null
    /**
     * When true, menuItem stays GONE even while downloads are waiting. refreshState reads it only
     * on the non-empty path, so a change takes effect at the next refresh.
     */
    var hidden = false

    val privacyIcon: Drawable?
        get() {


            if (isPrivacySettingEnabled) {
                return ContextCompat.getDrawable(
                    ApplicationLoader.applicationContext,
                    R.drawable.icon_contact_privacy_setting_select
                )
            }

            return SkinEngine.getDrawableCompat(
                ApplicationLoader.applicationContext,
                R.drawable.icon_contact_privacy_setting_unselected
            )
        }

    /**
     * Only the presence of the key matters and its stored value is never read, so a key saved as
     * false still counts as enabled.
     */
    val isPrivacySettingEnabled: Boolean
        get() = MessagesController.getMainSettings(UserConfig.selectedAccount)
            .contains("open_privacy_setting")


    val proxyIcon: Drawable?
        get() {
            val active = isProxyActive
            val drawableId = if (active) R.drawable.proxy_open2 else R.drawable.proxy_close3

            return SkinEngine.getDrawableCompat(ApplicationLoader.applicationContext, drawableId)
        }

    /**
     * Active when proxy_enabled is true and proxy_ip is non-empty. Otherwise the result is true
     * only if the account is flagged as a blocked country and SharedConfig.proxyList has entries.
     * For example, enabled with an empty address and no blocked flag gives false.
     */
    val isProxyActive: Boolean
        get() {
            val prefSettings =
                ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE)
            val proxyAddress = prefSettings.getString("proxy_ip", "")
            val proxyEnabled = prefSettings.getBoolean("proxy_enabled", false)
            val accountInstance = AccountInstance.getInstance(UserConfig.selectedAccount)
            val messagesController = accountInstance.messagesController
            if (!proxyEnabled || TextUtils.isEmpty(proxyAddress)) {
                // In blocked countries any saved proxy counts as active
                if (messagesController.blockedCountry) {
                    val list = SharedConfig.proxyList
                    if (!list.isEmpty()) {
                        return true
                    }
                }
                return false
            }
            return true
        }


    fun getQrCodeIcon(context: Context?): Drawable? {
        return UiHelper.getDrawableCompat(context ?: ApplicationLoader.applicationContext, R.drawable.qrcode_icon3)
    }

    /**
     * Maps the stored speed level to an animation: 0 gives the 0.5x variant, 2 gives 3x and 3
     * gives 10x. Level 1, the default when nothing is stored, and any other value such as 5 give
     * 1x. The getters below use the same mapping for their own animation sets.
     */
    val downloadingIconRes: Int
        get() {
            val speedLevel = MessagesController.getMainSettings(UserConfig.selectedAccount)
                .getInt("lanmerex_download_speed_level", 1)
            return when (speedLevel) {
                0 -> R.raw.downloading_05x
                2 -> R.raw.downloading_3x
                3 -> R.raw.downloading_10x
                else -> R.raw.downloading_1x
            }
        }

    val downloadedIconRes: Int
        get() {
            val speedLevel = MessagesController.getMainSettings(UserConfig.selectedAccount)
                .getInt("lanmerex_download_speed_level", 1)
            return when (speedLevel) {
                0 -> R.raw.downloaded_05x
                2 -> R.raw.downloaded_3x
                3 -> R.raw.downloaded_10x
                else -> R.raw.downloaded_1x
            }
        }

    val originDownloadingIconRes: Int
        get() {
            val speedLevel = MessagesController.getMainSettings(UserConfig.selectedAccount)
                .getInt("lanmerex_download_speed_level", 1)
            return when (speedLevel) {
                0 -> R.raw.origin_downloading_05x
                2 -> R.raw.origin_downloading_3x
                3 -> R.raw.origin_downloading_10x
                else -> R.raw.origin_downloading_1x
            }
        }

    val originDownloadedIconRes: Int
        get() {
            val speedLevel = MessagesController.getMainSettings(UserConfig.selectedAccount)
                .getInt("lanmerex_download_speed_level", 1)
            return when (speedLevel) {
                0 -> R.raw.origin_downloaded_05x
                2 -> R.raw.origin_downloaded_3x
                3 -> R.raw.origin_downloaded_10x
                else -> R.raw.origin_downloaded_1x
            }
        }

    /**
     * Used both to rebuild loadingAnimation and to swap its source in updateAnimation, so the
     * indicator follows the current speed level.
     */
    val speedIconRes: Int
        get() {
            val speedLevel = MessagesController.getMainSettings(UserConfig.selectedAccount)
                .getInt("lanmerex_download_speed_level", 1)
            return when (speedLevel) {
                0 -> R.raw.speed_0_5x
                2 -> R.raw.speed_3x
                3 -> R.raw.speed_10x
                else -> R.raw.speed_1x
            }
        }

    /**
     * Must be paired with unregisterListener; until then the download manager holds this object
     * and keeps driving refreshState.
     */
    fun registerListener() {
        DownloadManager.getInstance().addGlobalListener(this)
    }

    fun unregisterListener() {
        DownloadManager.getInstance().removeGlobalListener(this)
    }

    /**
     * Can run on every event without effects piling up: it only stops a running animation and only
     * starts one that is not running. When the waiting list empties, the animation is also rewound
     * to frame 0 so the next start begins at the first frame. When loadingAnimation is null
     * nothing is animated; only an existing drawable whose frames can no longer load is replaced.
     */
    fun refreshState() {
        if (DownloadManager.getInstance().waitingList.isEmpty()) {
            if (loadingAnimation != null && loadingAnimation!!.isRunning) {
                loadingAnimation?.stop()
                loadingAnimation?.setCurrentFrame(0, true, false)
            }
            menuItem?.visibility = View.GONE
        } else {
            menuItem?.visibility = if (hidden) View.GONE else View.VISIBLE
            if (loadingAnimation == null || !loadingAnimation!!.isRunning) {
                // Recreate the animation once its frames can no longer be loaded
                if (loadingAnimation != null && loadingAnimation!!.canLoadFrames().not()) {
                    // The replacement is 38dp square and built from speedIconRes, so it matches
                    // the current speed level.
                    loadingAnimation = RLottieDrawable(
                        speedIconRes,
                        AndroidUtilities.dp(38f),
                        AndroidUtilities.dp(38f),
                        true,
                        null
                    )
                }
                loadingAnimation?.setAutoRepeat(1)
                loadingAnimation?.start()
            }
        }


    }


    /**
     * Points the existing drawable at the animation for the current speed level, for example after
     * the setting changes; does nothing when no animation is set.
     */
    fun updateAnimation() {
        loadingAnimation?.updateNativePtr(speedIconRes, "download", null)
    }

    /**
     * Every listener callback ignores the DownloadInfo and recomputes the whole state from the
     * waiting list.
     */
    override fun onNewDownload(downloadInfo: DownloadInfo) {
        refreshState()
    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
        refreshState()
    }

    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        refreshState()
    }

    override fun onDownloadFailed(downloadInfo: DownloadInfo, canRetry: Boolean) {
        refreshState()
    }

    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        refreshState()
    }

    companion object
}
