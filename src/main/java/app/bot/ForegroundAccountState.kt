/*
 * Keeps one PpSyraVan per account slot and marks the provider of the account in the foreground
 * as the current one, driven by ForegroundDetector events. When the app comes forward, that slot's
 * provider is created, or replaced if the logged-in user changed, and then its periodic refresh is
 * started. Most getters answer only for the current session's account and give null or false for
 * any other. The display-name lookups read any stored slot instead. The bot-started flag lives in
 * per-user preferences, not in the sessions.
 */
package app.bot

import android.util.SparseArray
import com.lanmerex.maze.UserInForegroundHelp
import com.lanmerex.pp.MatchTextGroup
import java.util.Locale
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.ForegroundDetector
import lanmerex.prefs.LanmerexPrefs

object ForegroundAccountState : ForegroundDetector.Listener {

    /**
     * Keyed by account index. Entries are added or replaced only in onBecameForeground.
     */
    val sessions = SparseArray<PpSyraVan>()
    /**
     * onBecameBackground does nothing, so this keeps pointing at the last provider chosen on
     * foreground.
     */
    var currentSession: PpSyraVan? = null

    override fun onBecameForeground() {
        val accountId = UserInForegroundHelp.getForegroundAccount()
        // only account slots 0..9 are tracked
        if (accountId !in 0 until 10) return
        val clientId = UserConfig.getInstance(accountId).clientUserId
        // With no logged-in user (id zero or less), both the slot and currentSession stay as they
        // were.
        if (clientId <= 0) return
        val existing = sessions.get(accountId)
        // a slot whose logged-in user changed gets a fresh provider
        val provider = when {
            existing == null -> PpSyraVan(accountId, clientId).also { sessions.put(accountId, it) }
            existing.userId != clientId -> {
                // For example, if slot 2 held a provider for user 100 and user 200 is now logged
                // in, the old provider is released before the new one takes its place.
                existing.release()
                PpSyraVan(accountId, clientId).also { sessions.put(accountId, it) }
            }
            else -> existing
        }
        // Runs on every foreground event, also for a provider that was kept.
        provider.startPeriodicRefresh()
        currentSession = provider
    }

    override fun onBecameBackground() {
    }

    fun getBotId(account: Int): Long? {
        val s = currentSession
        if (s != null && account == s.accountId) {
            return s.boundUserId
        }

        return null
    }

    fun isBotUsername(account: Int, user: TLRPC.User?): Boolean {
        val s = currentSession ?: return false
        if (account != s.accountId) return false
        if (user == null) return false
        val username = user.username?.lowercase(Locale.US) ?: return false
        // The user's name was lowercased with Locale.US, so a stored name matches only in its
        // lowercase form.
        val names = s.availableBotUserNames ?: return false
        return names.contains(username)
    }

    fun hasBotId(account: Int): Boolean {
        val s = currentSession ?: return false
        if (account != s.accountId) return false
        return s.boundUserId != null
    }

    fun isFlagEnabled(account: Int): Boolean {
        val s = currentSession ?: return false
        if (account != s.accountId) return false
        // A null bound counts as not enabled.
        return s.bound ?: false
    }

    fun hasDisplayName(account: Int): Boolean {
        // Reads the stored slot rather than currentSession, so this also answers for an account
        // that is not in the foreground now.
        val s = sessions.get(account) ?: return false
        if (account != s.accountId) return false
        val name = s.boundUserName
        if (!name.isNullOrEmpty()) return true
        // Falls back to the first available bot when the bound user name is null or empty.
        val botName = s.firstAvailableBot
        if (!botName.isNullOrEmpty()) return true
        return false
    }

    fun getDisplayName(account: Int): String? {
        val s = sessions.get(account) ?: return null
        if (account != s.accountId) return null
        val name = s.boundUserName
        if (!name.isNullOrEmpty()) return name
        return s.firstAvailableBot
    }

    fun getSessionKey(account: Int): String? {
        val s = currentSession
        if (s != null && account == s.accountId) {
            return s.startText
        }
        return null
    }

    fun getMatchTextGroup(account: Int): MatchTextGroup? {
        val s = currentSession
        if (s != null && account == s.accountId) {
            return s.matchTexts
        }
        return null
    }

    fun resetBotStarted(account: Int) {
        val clientId = UserConfig.getInstance(account).clientUserId
        // Writes false under the current user's preferences. isBotStarted defaults to true, so a
        // key that was never written reads as started.
        LanmerexPrefs.accountPrefs(clientId).edit().putBoolean("pp_bot_stated", false).apply()
    }

    fun isBotStarted(account: Int) = LanmerexPrefs.accountPrefs(UserConfig.getInstance(account).clientUserId).getBoolean("pp_bot_stated", true)
}
