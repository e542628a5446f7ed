/*
 * Reads and writes video quality preferences through LanmerexPrefs, with every property going
 * straight to storage and nothing cached.
 */
package app.explore2

import lanmerex.prefs.LanmerexPrefs

object QualitySettings {

    private const val KEY_IS_OPEN_DEFAULT_QUALITY = "isOpenDefaultQuality"
    private const val KEY_SELECT_QUALITY_LEVEL = "selectQualityLevel"
    private const val KEY_IS_USER_SELECT = "isUserSelect"

    var isOpenDefaultQuality: Boolean
        get() = LanmerexPrefs.getBooleanPref(KEY_IS_OPEN_DEFAULT_QUALITY, false)
        set(value) = LanmerexPrefs.putBooleanPref(KEY_IS_OPEN_DEFAULT_QUALITY, value)

    val selectedQualityLevel: String
        get() = LanmerexPrefs.getStringPref(KEY_SELECT_QUALITY_LEVEL, "autoQuality")

    var isUserSelect: Boolean
        get() = LanmerexPrefs.getBooleanPref(KEY_IS_USER_SELECT, false)
        set(value) = LanmerexPrefs.putBooleanPref(KEY_IS_USER_SELECT, value)

    /**
     * All three level checks are false while isOpenDefaultQuality is off, whatever level is
     * stored.
     */
    fun isAutoQuality(): Boolean {
        return isOpenDefaultQuality && "autoQuality" == selectedQualityLevel
    }

    fun isLowQuality(): Boolean {
        return isOpenDefaultQuality && "lowQuality" == selectedQualityLevel
    }

    fun isHighQuality(): Boolean {
        return isOpenDefaultQuality && "highQuality" == selectedQualityLevel
    }

    fun setQualityLevel(qualityLevel: String) {
        // Setting a level through this method always clears isUserSelect first.
        isUserSelect = false
        LanmerexPrefs.putStringPref(KEY_SELECT_QUALITY_LEVEL, qualityLevel)
    }

}
