/*
 * The app's own switches kept across runs (in the app's global preferences). Only the download
 * settings are here: whether queued downloads go on over mobile data and over Wi-Fi
 * (DownloadPathSettingActivity sets them, DownloadManager obeys them). Both default to on.
 */
package com.lanmerex.setting

import lanmerex.prefs.LanmerexPrefs

class AppSettings private constructor() {

    var isNetContinueDownload: Boolean
        get() = LanmerexPrefs.getBooleanPref("net_continue_download", true)
        set(value) = LanmerexPrefs.putBooleanPref("net_continue_download", value)

    var isWifiContinueDownload: Boolean
        get() = LanmerexPrefs.getBooleanPref("wifi_continue_download", true)
        set(value) = LanmerexPrefs.putBooleanPref("wifi_continue_download", value)

    companion object {
        @JvmStatic
        val instance: AppSettings by lazy { AppSettings() }
    }
}
