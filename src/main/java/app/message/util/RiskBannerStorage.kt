/*
 * Keeps two per-user flags, risk confirmed and banner dismissed, in per-account preferences; both
 * read as false until set. Keys carry the user id, so one store serves many chats.
 */
package app.message.util

import lanmerex.prefs.LanmerexPrefs

class RiskBannerStorage(accountId: Long, userId: Long) {
    private val prefs = LanmerexPrefs.riskAccountPrefs(accountId)
    /**
     * Example: user 42 gives the key 42_confirmed.
     */
    private val keyPrefix = "${userId}_"

    fun isConfirmed(): Boolean = prefs.getBoolean(key("confirmed"), false)

    fun setConfirmed(value: Boolean) {
        prefs.edit().putBoolean(key("confirmed"), value).apply()
    }

    fun isBannerDismissed(): Boolean = prefs.getBoolean(key("banner_dismissed"), false)

    fun setBannerDismissed(value: Boolean) {
        prefs.edit().putBoolean(key("banner_dismissed"), value).apply()
    }

    private fun key(suffix: String): String = keyPrefix + suffix
}
