/*
 * Answers bot questions for an account, using state built as the app comes to the foreground.
 * hasBotName and getBotName look the account up in the per-account map, so they work for any
 * account that has been in the foreground. isBotUsername, hasBot, isBotEnabled, getBotLink,
 * getBotId and getMatchGroup consult only currentState, and return false or null for every other
 * account. The bot-started flag is separate: it lives in preferences per logged-in user, not in
 * SyraVan.
 */
package app.syravan

import android.util.SparseArray
import com.lanmerex.maze.UserInForegroundHelp
import com.lanmerex.pp.MatchTextGroup
import java.util.Locale
import prefs.PpPreferences
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.ForegroundDetector

/**
 * Keeps one SyraVan per account, created on first foreground and refreshed on each later one.
 * currentState is the provider of the account last seen entering the foreground.
 */
object PpBotState : ForegroundDetector.Listener {
    private val statesByAccount = SparseArray<SyraVan>()
    private var currentState: SyraVan? = null

    override fun onBecameForeground() {
        // The account is read at foreground time, so only accounts that have been in the
        // foreground ever get a state.
        val accountId = UserInForegroundHelp.currentAccount
        val state = statesByAccount.get(accountId) ?: SyraVan(accountId).also {
            statesByAccount.put(accountId, it)
        }
        // Refreshes on every foreground, the first one included.
        state.refresh()
        currentState = state
    }

    /**
     * Nothing is cleared here, so currentState keeps pointing at the last foreground account.
     */
    override fun onBecameBackground() {

    }

    fun hasBotName(accountId: Int): Boolean {
        val state = statesByAccount.get(accountId) ?: return false
        // Guards against a stored state whose own accountId differs from the key it was stored
        // under.
        if (state.accountId != accountId) {
            return false
        }
        return !state.boundBotName.isNullOrEmpty() || !state.firstAvailableBotName.isNullOrEmpty()
    }

    fun getBotName(accountId: Int): String? {
        val state = statesByAccount.get(accountId) ?: return null
        if (state.accountId != accountId) {
            return null
        }
        val bound = state.boundBotName
        // A bound name wins. A null or empty bound name falls through to the first available name.
        return if (!bound.isNullOrEmpty()) bound else state.firstAvailableBotName
    }

    fun isBotStarted(accountId: Int): Boolean {
        // Keyed by clientUserId, so the flag follows the logged-in user rather than the account
        // slot.
        val clientUserId = UserConfig.getInstance(accountId).clientUserId
        val pref = PpPreferences.getPrefs(clientUserId)
        // Defaults to true, so this reads true until clearBotStarted has run for that user.
        return pref.getBoolean("pp_bot_stated", true)
    }

    fun clearBotStarted(accountId: Int) {
        val clientUserId = UserConfig.getInstance(accountId).clientUserId
        val pref = PpPreferences.getPrefs(clientUserId)
        val editor = pref.edit()
        editor.putBoolean("pp_bot_stated", false)
        editor.apply()
    }

    fun isBotUsername(accountId: Int, user: TLRPC.User?): Boolean {
        val state = currentState ?: return false
        if (accountId != state.accountId || user == null) {
            return false
        }
        // The username is lowercased with Locale.US before the case-sensitive contains check. List
        // entries therefore only match if they are lowercase too.
        val username = user.username?.lowercase(Locale.US)
        val botList = state.availableBotUserNames
        return username != null && botList != null && botList.contains(username)
    }

    fun hasBot(accountId: Int): Boolean {
        val state = currentState ?: return false
        if (accountId != state.accountId) {
            return false
        }
        return state.boundBotId != null
    }

    fun isBotEnabled(accountId: Int): Boolean {
        val state = currentState ?: return false
        if (accountId != state.accountId) {
            return false
        }
        // A null isBound counts as not enabled.
        return state.isBound == true
    }

    fun getBotLink(accountId: Int): String? {
        val state = currentState ?: return null
        if (accountId != state.accountId) {
            return null
        }
        return state.startText
    }

    fun getBotId(accountId: Int): Long? {
        val state = currentState ?: return null
        if (accountId != state.accountId) {
            return null
        }
        return state.boundBotId
    }

    fun getMatchGroup(accountId: Int): MatchTextGroup? {
        val state = currentState ?: return null
        if (accountId != state.accountId) {
            return null
        }
        return state.matchTexts
    }
}
