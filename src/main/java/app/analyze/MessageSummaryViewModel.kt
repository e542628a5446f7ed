package app.analyze

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * One chat's unread-summary page as an account's PageCache (app.cache.MapPageCache) keeps it: the
 * chat's kind, its id and how many messages the summary covers, fixed at creation. The page's work
 * runs in [scope]; the cache calls cancelScope when it drops the page, which stops that work for
 * good.
 */
class MessageSummaryViewModel(val type: Int, val dialogId: Long, val size: Int) {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun cancelScope() {
        scope.cancel()
    }
}
