/*
 * Small checks: whether a flag is set in a bit mask, and whether the device's language is
 * Simplified Chinese (which some defaults depend on).
 */
package app.density

import java.util.Locale

object BitUtils {

    /** True when every bit of flag is set in mask. */
    @JvmStatic
    fun hasFlag(mask: Int, flag: Int): Boolean {
        return (mask and flag) == flag
    }

    /**
     * Reads the system locale on each call: Chinese written in the Hans script, or, with no script
     * given, Chinese of mainland China or Singapore. Taiwan, Hong Kong and Macau default to
     * Traditional.
     */
    @JvmStatic
    fun isSimplifiedChineseUser(): Boolean {
        val locale = Locale.getDefault()
        if (locale.language != "zh") {
            return false
        }
        if (locale.script.isNotEmpty()) {
            return locale.script == "Hans"
        }
        return locale.country.isEmpty() || locale.country == "CN" || locale.country == "SG"
    }
}
