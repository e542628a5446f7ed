/*
 * Holds per-account overrides that make resolveTranslatorId return the Google sender translator
 * instead of the caller's fallback id. registerGoogleOverride records one, stamped with the
 * account's user id and the probe's state version. restoreOverrides runs on every probe listener
 * call and drops an override once reachability is reported since that version. Readers drop an
 * override whose user id no longer matches the account. Registering and restoring both post
 * preTranslatorChange.
 */
package app.translate3

import com.lanmerex.config.AppConfig
import com.lanmerex.config.data.SupportTranslator
import com.lanmerex.language.TranslationManager
import com.lanmerex.language.net.NetworkReachabilityProbe
import com.lanmerex.tlog.TLog
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import java.util.concurrent.ConcurrentHashMap

object SenderTranslatorSelector {

    data class Override(
        val preferredId: Int?,
        val userId: Long,
        val evidenceVersion: Long,
    )

    /**
     * The two-argument remove calls below drop only the exact entry that was read, so an override
     * stored concurrently is kept.
     */
    private val accountOverrides = ConcurrentHashMap<Int, Override>()

    init {
        NetworkReachabilityProbe.addListener { restoreOverrides() }
    }

    @JvmStatic
    fun removeOverride(accountId: Int): Boolean {
        return accountOverrides.remove(accountId) != null
    }

    @JvmStatic
    fun resolveTranslatorId(accountId: Int, fallbackId: Int?): Int? {
        val override = accountOverrides[accountId] ?: return fallbackId
        val currentUserId = UserConfig.getInstance(accountId).clientUserId
        // The override applies only while the caller's fallback equals the id it was recorded for.
        // For example, one recorded for 5 but queried with 7 is removed and 7 is returned; with no
        // Google translator configured this returns null.
        if (override.preferredId == fallbackId && override.userId == currentUserId) {
            return findGoogleTranslator()?.id
        }
        accountOverrides.remove(accountId, override)
        return fallbackId
    }

    @JvmStatic
    fun isOverrideValid(accountId: Int): Boolean {
        val override = accountOverrides[accountId] ?: return false
        if (override.userId == UserConfig.getInstance(accountId).clientUserId) return true
        accountOverrides.remove(accountId, override)
        return false
    }

    fun registerGoogleOverride(accountId: Int, fallbackId: Int?) {
        val messages = TranslationManager.instanceFor(accountId)
        if (messages.getPreTranslatorIdOrNull() != fallbackId) {
            return
        }
        val userId = UserConfig.getInstance(accountId).clientUserId
        val existing = accountOverrides[accountId]
        if (existing != null && (existing.userId != userId || existing.preferredId != fallbackId)) {
            accountOverrides.remove(accountId, existing)
        }
        // putIfAbsent keeps an existing override and notifies only when this call stored a new
        // one.
        if (
            accountOverrides.putIfAbsent(
                accountId,
                Override(
                    preferredId = fallbackId,
                    userId = userId,
                    evidenceVersion = NetworkReachabilityProbe.currentStateVersion(),
                ),
            ) == null
        ) {
            notifyTranslatorChanged(accountId, "google")
        }
    }

    fun findGoogleTranslator(): SupportTranslator? {
        val config = AppConfig.getInstance().translatorConf ?: return null
        return config.senderTranslators?.firstOrNull {
            // Takes the first non-AI, non-self translator whose display equals "google" in any
            // case; a null display never matches.
            !it.isAi && !it.isSelf && it.display?.equals("google", ignoreCase = true) == true
        }
    }

    fun notifyTranslatorChanged(accountId: Int, stage: String) {
        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.preTranslatorChange)
        try {
            TLog.i("SenderTranslationSelection", "stage=$stage account=$accountId")
        } catch (e: Exception) {
            // Logging failures are ignored.
        }
    }

    fun restoreOverrides() {
        // Iterates a copied list of entries rather than the live map.
        accountOverrides.entries.toList().forEach { (accountId, override) ->
            val currentUserId = UserConfig.getInstance(accountId).clientUserId
            if (override.userId != currentUserId) {
                accountOverrides.remove(accountId, override)
                return@forEach
            }
            // The remove succeeds for only one caller holding this entry, so "restored" is posted
            // once per override.
            if (
                NetworkReachabilityProbe.isReachableSince(override.evidenceVersion) &&
                accountOverrides.remove(accountId, override)
            ) {
                notifyTranslatorChanged(accountId, "restored")
            }
        }
    }
}
