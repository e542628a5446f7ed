/*
 * Holds at most one verdict per message key, and only for the single revision set through update.
 * Until update sets a revision, get always returns null and put stores nothing. Every method is
 * synchronized on the instance, so the revision and the map change together.
 */
package app.watchvideo

/**
 * Stores classifier verdicts for loaded Telegram messages during the current app process.
 *
 * A verdict is keyed by message identity and is valid only for the revision that produced it.
 */
internal class ClassifierResultCache {
    private val cache = LinkedHashMap<WatchVideoMessageKey, Boolean>()
    private var revision: String? = null
    private var timestamp = Long.MIN_VALUE

    @Synchronized
    fun get(key: WatchVideoMessageKey, classifierRevision: String): Boolean? {
        if (classifierRevision != revision) {
            return null
        }
        return cache[key]
    }

    @Synchronized
    fun put(key: WatchVideoMessageKey, classifierRevision: String, isVideo: Boolean) {
        if (classifierRevision != revision) {
            return
        }
        // The first verdict stored for a key wins, and later puts for that key are ignored.
        if (!cache.containsKey(key)) {
            cache[key] = isVideo
        }
    }

    // Switch to a new revision and clear previous verdicts when the revision changes.
    // Older timestamps are ignored so stale out-of-order updates cannot roll the revision back.
    @Synchronized
    fun update(currentClassifierRevision: String, newTimestamp: Long) {
        // An equal timestamp passes, so repeating the same revision keeps its verdicts.
        if (newTimestamp < timestamp) {
            return
        }
        if (revision == null || currentClassifierRevision != revision) {
            cache.clear()
            revision = currentClassifierRevision
        }
        timestamp = newTimestamp
    }

    @Synchronized
    fun clear() {
        cache.clear()
        revision = null
        // After clear, update accepts any timestamp again.
        timestamp = Long.MIN_VALUE
    }
}
