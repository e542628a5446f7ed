/*
 * Sends segment texts for translation in consecutive batches, appending each batch's results so
 * the returned list lines up with the input segments.
 */
package com.lanmerex.language.net

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun RemoteTranslateServer.translateChunks(
    segments: List<String?>,
    phase: AtomicReference<String>,
    language: String,
    actorId: Int?,
    state: RemoteTranslateServer.RequestState
): List<String> {
    val translations = ArrayList<String>(segments.size)
    var cursor = 0
    // Segments are requested in batches of 50.
    while (cursor < segments.size) {
        currentCoroutineContext().ensureActive()
        phase.set("request")
        // Example: 120 segments are sent as ranges 0 to 50, 50 to 100 and 100 to 120.
        val next = minOf(cursor + 50, segments.size)
        try {
            translations += invokeTranslateWithRetry(
                subList = segments.subList(cursor, next),
                language = language,
                accountId = actorId,
                info = state.info
            )
            cursor = next
        } finally {
            // This runs even when a batch throws, so the authorized flag is refreshed after every
            // attempt before the exception ends the loop.
            state.info.authorized = state.info.accountInfo?.result
        }
    }
    return translations
}
