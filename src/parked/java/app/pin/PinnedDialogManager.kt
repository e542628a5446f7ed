/*
 * Matches text against configured regex patterns, caching the compiled Regex objects until a
 * version counter changes. The constructor schedules a UI-thread step that bumps the counter,
 * broadcasts caMarkUpdate and registers an observer that bumps it again whenever appConfigUpdate
 * carries flag 0x100. filterByText compares its cached version with the counter under a lock and
 * recompiles from AppConfig only when they differ.
 */
package app.pin

import app.common.AppUtils
import com.lanmerex.config.AppConfig
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter

class PinnedDialogManager {
    // Bumped whenever the config changes; the cached matchers are rebuilt on mismatch.
    @Volatile
    private var version = 0
    /**
     * Starts at -1 so it differs from the initial version 0 and the first filterByText call
     * compiles the patterns.
     */
    private var cachedVersion = -1
    private var cachedList: List<Pair<Int, Regex>> = emptyList()
    
    init {
        AndroidUtilities.runOnUIThread { refreshVersion(this) }
    }
    
    fun filterByText(text: CharSequence): List<IntRange> {
        val localList: List<Pair<Int, Regex>>
        synchronized(this) {
            if (cachedVersion != version) {
                cachedVersion = version
                val regexList = AppConfig.instance.regexSimpleList
                localList = if (regexList.isEmpty()) {
                    emptyList()
                } else {
                    // Keeps each Int key with its compiled pattern; an invalid pattern string
                    // throws out of filterByText here.
                    regexList.map { Pair(it.first, Regex(it.second)) }
                }
                cachedList = localList
            } else {
                localList = cachedList
            }
        }
        // Matching runs outside the lock on a local snapshot. Only the first pattern with any
        // match counts: if pattern one finds nothing and pattern two matches twice, those two
        // ranges are returned and later patterns are skipped.
        for ((_, matcher) in localList) {
            val filters = matcher.findAll(text).map { it.range }.toList()
            if (filters.isNotEmpty()) {
                return filters
            }
        }
        return emptyList()
    }
    
    private companion object {
        fun refreshVersion(manager: PinnedDialogManager) {
            manager.version++
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.caMarkUpdate)
            NotificationCenter.getGlobalInstance().addObserver(object : NotificationCenter.NotificationCenterDelegate {
                override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
                    if (id != NotificationCenter.appConfigUpdate) return
                    // args[0] is read as an Int bitmask; a null value counts as 0 and causes no
                    // bump.
                    if (AppUtils.hasFlag((args[0] as Int?) ?: 0, 0x100)) {
                        manager.version++
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.caMarkUpdate)
                    }
                }
            }, NotificationCenter.appConfigUpdate)
        }
    }
}
