/*
 * The account's running AI-analysis requests (AccountSession.defaultNetworkClient), one per chat:
 * run starts a chat's request in the caller's scope, replacing an earlier one of the same chat, and
 * interrupt cancels the chat's request if it is still running.
 */
package app.message.summary

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RequestClient {
    private val jobs = ConcurrentHashMap<Long, Job>()

    fun run(chatId: Long, scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job {
        jobs.remove(chatId)?.cancel()
        val job = scope.launch(block = block)
        jobs[chatId] = job
        job.invokeOnCompletion { jobs.remove(chatId, job) }
        return job
    }

    fun interrupt(chatId: Long) {
        jobs.remove(chatId)?.cancel()
    }
}
