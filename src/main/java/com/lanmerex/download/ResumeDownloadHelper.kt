/*
 * Restarts downloads that were in progress when the app is resumed, if the user's auto-resume
 * settings match the current network. The single method first initializes DownloadManager, then
 * runs on the activity's lifecycle scope on the main thread. It reads stored settings and network
 * flags, loads the account's unfinished downloads, and passes each one back to
 * DownloadManager.startDownload.
 */
package com.lanmerex.download

import android.app.Activity
import android.util.Log
import scope.lifeCycleScope
import network.NetworkSettings
import com.lanmerex.setting.LanmerexSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lanmerex.prefs.LanmerexPrefs
import org.telegram.messenger.UserConfig
import org.telegram.ui.LaunchActivity

class ResumeDownloadHelper {
    companion object {
        const val TAG = "ResumeDownloadHelper"
    }

    fun tryResumeDownload(activity: Activity) {
        DownloadManager.initialize()

        Log.d(TAG, "tryResumeDownload activity.lifeCycleScope=${activity.lifeCycleScope}")
        // With a null lifeCycleScope the safe call launches nothing, so only the initialization
        // above takes effect.
        activity.lifeCycleScope?.launch(Dispatchers.Main) {
            val currentAccount = UserConfig.selectedAccount
            Log.d(TAG, "tryResumeDownload LaunchActivity.isResumed=${LaunchActivity.isResumed},currentAccount=$currentAccount")
            // A negative selected account means no usable account, so nothing is resumed.
            if (!LaunchActivity.isResumed || currentAccount < 0) return@launch

            val isWifiResumeDownload = LanmerexSettings.instance.isWifiContinueDownload
            val isNetResumeDownload = LanmerexSettings.instance.netContinueDownload
            val isWifiOpen = NetworkSettings.isWifiOpen
            val isFlowOpen = NetworkSettings.isFlowOpen
            // For example, Wi-Fi resume on with Wi-Fi open gives true even when mobile-data resume
            // is off.
            val isContinueDownload = ((isWifiResumeDownload && isWifiOpen) || (isNetResumeDownload && isFlowOpen))
            Log.d(TAG, "isWifiResume=$isWifiResumeDownload,isFlowResume=$isNetResumeDownload,isWifiOpen=$isWifiOpen," +
                    "isFlowOpen=$isFlowOpen,isContinueDownload=$isContinueDownload")
            if (!isContinueDownload) return@launch

            // state 2: downloads that were in progress
            val list = withContext(Dispatchers.IO) { DownloadManager.getInstance(currentAccount).downloadInfoDao.all }.filter { it.state == 2 }
            Log.d(TAG, "Auto resume download ,downloading list size:${list.size}")
            for (info in list) {
                Log.d(TAG, "start resume download msg id:${info.messageObject?.id}")
                // Entries with no messageObject cannot be restarted and are skipped.
                val messageObject = info.messageObject ?: continue
                val defaultDownloadManager = DownloadManager.getInstance(UserConfig.selectedAccount)
                // Falls back to "publicFolder" when no download path preference is stored.
                val defaultDownloadPath = LanmerexPrefs.getStringPref("downloadPathType", "publicFolder")
                defaultDownloadManager.startDownload(messageObject, defaultDownloadPath, false)
            }
        }
    }
}
