/*
 * Turns callback-style lookups into suspending results and runs per-entry checks in parallel. The
 * nested callbacks resume a CancellableContinuation with the value they receive. lookupAll starts
 * one async per config entry, each limited by eventChannel permits, and collects the service ids
 * that passed. reportSearchEntities sends the sessions to the search-entities API and ignores
 * every failure except cancellation.
 */
package app.search2

import com.lanmerex.api.contract.search.ClientSearchPayload
import com.lanmerex.api.contract.search.SearchEntitiesRequest
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLRPC

class CyvoVanSessionManager2 {
    class UserFullCallback(
        private val continuation: CancellableContinuation<TLRPC.UserFull?>
    ) : Utilities.Callback<TLRPC.UserFull?> {
        override fun run(arg: TLRPC.UserFull?) {
            onUserFull(arg)
        }

        /**
         * Resumes only while the continuation is active, so a repeated callback does not resume it
         * twice, which would throw.
         */
        fun onUserFull(userFull: TLRPC.UserFull?) {
            if (continuation.isActive) {
                continuation.resume(userFull)
            }
        }
    }

    class ResultCallback(
        private val continuation: CancellableContinuation<TLRPC.User?>
    ) : (ResolvedBotSearchService?) -> Unit {
        override fun invoke(resolved: ResolvedBotSearchService?) {
            onResult(resolved)
        }

        /**
         * A null result resumes with a null bot user rather than failing.
         */
        fun onResult(resolved: ResolvedBotSearchService?) {
            if (continuation.isActive) {
                continuation.resume(resolved?.botUser)
            }
        }
    }

    // Checks all entries in parallel; each check holds a permit of the shared semaphore.
    private suspend fun CoroutineScope.lookupAll(entries: List<SearchConfig>): Set<String> {
        val deferred = entries.map { entry ->
            async {
                val channel = this@CyvoVanSessionManager2.eventChannel
                channel.acquire()
                // Releasing in finally returns the permit even when the check throws or is
                // cancelled, so later checks never wait on a lost permit.
                try {
                    val serviceId = entry.serviceId
                    // Comparing with true counts a null result as not blocked.
                    if (isUserBlockedFor(entry) == true) serviceId else null
                } finally {
                    channel.release()
                }
            }
        }
        // awaitAll rethrows the first failed check; the LinkedHashSet keeps entry order and drops
        // repeated service ids.
        return deferred.awaitAll().filterNotNullTo(LinkedHashSet())
    }

    private suspend fun reportSearchEntities(command: SearchEntityReportCommand, sessions: ArrayList<Any>) {
        try {
            val body = SearchEntitiesRequest(
                command.source.id,
                UuidEncoder.encode(command.executionId),
                ClientSearchPayload(sessions)
            )
            this@CyvoVanSessionManager2.getSearchEntitiesApi().searchEntities(body)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
        }
    }
}
