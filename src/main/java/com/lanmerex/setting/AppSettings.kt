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
    /**
     * How a translation is shown under a message: 1 shows the original with the result, 0 only the
     * result (TranslateTypeSelectView). Kept under the same key as LanmerexSettings' show type; a
     * value other than 0 or 1 is ignored, and a change is posted as translateShowTypeChange.
     */
    fun getTranslateShowType(): Int =
        app.ids.PreferenceHolder.getPreferences().getInt("translate_show_type", 0)

    fun setTranslateShowType(type: Int) {
        if ((type != 0 && type != 1) || type == getTranslateShowType()) return
        app.ids.PreferenceHolder.getPreferences().edit().putInt("translate_show_type", type).apply()
        org.telegram.messenger.NotificationCenter.getGlobalInstance()
            .postNotificationName(org.telegram.messenger.NotificationCenter.translateShowTypeChange)
    }
}
