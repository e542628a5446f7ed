/*
 * Caches one message prompt from the prompt service and fetches it only when forced or still
 * empty, with fetches serialized by a mutex.
 */
package app.cache

import app.ai.api.PromptApi
import app.base.ScopedViewModel
import com.lanmerex.server.MsgPromptSt
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MsgSummaryProvider : ScopedViewModel(), MsgPromptSource {

    private var msgSummary: MsgPromptSt? = null

    private val service: PromptApi by lazy { getCachedService(PromptApi::class.java) }

    private val mutex = Mutex()

    override suspend fun fetchMsgPrompt(force: Boolean): MsgPromptSt? {
        if (force.not() && msgSummary != null) {
            return msgSummary
        }
        // Rechecked under the lock so callers queued behind a fetch reuse its result; a null
        // response clears the cache.
        mutex.withLock {
            if (force || msgSummary == null) {
                val response = service.requestPrompt()
                msgSummary = response?.msgSummary
            }
        }
        return msgSummary
    }
}
