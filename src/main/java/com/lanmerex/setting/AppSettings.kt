/*
 * The app's switches under the names DownloadPathSettingActivity and TranslateTypeSelectView use: the
 * same settings LanmerexSettings keeps (under its keys), so both screens and their readers
 * (ResumeDownloadHelper, the chat's translations) share one value.
 */
package com.lanmerex.setting

class AppSettings private constructor() {

    /** Resume unfinished downloads at start on mobile data (ResumeDownloadHelper). */
    var isNetContinueDownload: Boolean
        get() = LanmerexSettings.instance.netContinueDownload
        set(value) { LanmerexSettings.instance.netContinueDownload = value }

    /** Resume unfinished downloads at start on Wi-Fi (ResumeDownloadHelper). */
    var isWifiContinueDownload: Boolean
        get() = LanmerexSettings.instance.isWifiContinueDownload
        set(value) { LanmerexSettings.instance.isWifiContinueDownload = value }

    companion object {
        @JvmStatic
        val instance: AppSettings by lazy { AppSettings() }
    }

    /** How a translation is shown under a message: 1 the original with the result, 0 only the result. */
    fun getTranslateShowType(): Int = LanmerexSettings.instance.isTranslateShowType

    fun setTranslateShowType(type: Int) {
        LanmerexSettings.instance.isTranslateShowType = type
    }
}
