/*
 * Matches text against regex rules from AppConfig and returns the character ranges found by the
 * first rule that matches anything. Compiled rules are cached and rebuilt lazily: a version
 * counter is bumped on the UI thread at creation and whenever an appConfigUpdate mask carries flag
 * 256, and each bump also posts caMarkUpdate. findMatchingFilters recompiles under the object lock
 * when its cached version lags, then runs the matching outside the lock.
 */
package app.filter

import app.density.BitUtils
import com.lanmerex.config.AppConfig
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.NotificationCenter.NotificationCenterDelegate
import java.util.LinkedList

class ChatFilterCache {
    private var cachedVersion = -1
    private var cachedFilters: List<Pair<Any?, Regex>> = emptyList()
    /**
     * Volatile because it is bumped on the UI thread and read from whichever thread calls
     * findMatchingFilters.
     */
    @Volatile
    private var version = 0

    init {
        AndroidUtilities.runOnUIThread(this::initOnUiThread)
    }

    private fun initOnUiThread() {
        version++
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.caMarkUpdate)
        NotificationCenter.getGlobalInstance().addObserver(ChangeObserver(), NotificationCenter.appConfigUpdate)
    }

    private inner class ChangeObserver : NotificationCenterDelegate {
        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
            if (id == NotificationCenter.appConfigUpdate) {
                val mask = args[0] as Int?
                if (BitUtils.hasFlag(mask ?: 0, 256)) {
                    version++
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.caMarkUpdate)
                }
            }
        }
    }

    fun findMatchingFilters(text: CharSequence): List<IntRange> {
        val filters = synchronized(this) {
            // The cached version starts at -1, so the first call always compiles the rules.
            if (cachedVersion != version) {
                cachedVersion = version
                val replaceRules = AppConfig.DEFAULT.getInstance().regexSimpleList
                cachedFilters = if (replaceRules.isEmpty()) {
                    emptyList()
                } else {
                    replaceRules.mapTo(LinkedList()) { Pair(it.first, Regex(it.second)) }
                }
            }
            cachedFilters
        }
        var matched: List<IntRange> = emptyList()
        // Rules are tried in list order; e.g. if the first finds nothing and the second matches
        // twice, the two ranges from the second are returned, and with no match at all the result
        // is empty.
        for (regex in filters) {
            val matcher = regex.second
            matched = matcher.findAll(text).map { extractFilter(it) }.toList()
            if (matched.isNotEmpty()) {
                break
            }
        }
        return matched
    }

    private fun extractFilter(item: MatchResult): IntRange {
        return item.range
    }
}
