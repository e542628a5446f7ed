/*
 * Translates texts that carry formatting entities by splitting each into segments, translating all
 * segment texts together, then rebuilding every text with its entities. Texts from every piece are
 * flattened into one list and sent through translateWithFallback, with translateChunks as the
 * request path. Because the translations come back in that same flattened order, reconstruction
 * walks one shared iterator across all pieces. The phase reference is set to the name of each
 * stage as it starts. The rebuilt texts are handed to the callback through dispatchOnUi.
 */
package com.lanmerex.language.net

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.telegram.tgnet.TLRPC
import app.translate.TranslationRequestSnapshot

internal suspend fun RemoteTranslateServer.splitEntities(
    phase: AtomicReference<String>,
    pieces: List<TLRPC.TL_textWithEntities>,
    language: String,
    actorId: Int?,
    state: RemoteTranslateServer.RequestState,
    snapshot: TranslationRequestSnapshot,
    callback: RemoteTranslateServer.TranslateCallback,
    requestId: Int
) {
    phase.set("entity_split")
    // Buckets keep one segment list per piece, so reconstruction can look up each piece's segments
    // by its index.
    val buckets = pieces.map { invokeBuildSegments(it) }
    val flattened = ArrayList<String?>()
    buckets.forEach { bucket -> bucket.forEach { segment -> segment.collectTexts(flattened) } }
    // When no segment yields text, no request is made and the cursor below has nothing to supply.
    val translations = if (flattened.isEmpty()) emptyList() else {
        TranslationService.translateWithFallback(
            texts = flattened,
            sourceLanguage = language,
            accountId = accountId,
            session = state.info,
            lanmerexFailure = snapshot
        ) {
            translateChunks(flattened, phase, language, actorId, state)
        }
    }
    // Stops if the coroutine was cancelled during translation, so nothing is rebuilt or delivered.
    currentCoroutineContext().ensureActive()
    phase.set("reconstruct")
    // Translations are consumed in order while each text is rebuilt from its segments.
    val cursor = translations.iterator()
    val results = pieces.mapIndexed { index, piece ->
        val bucket = buckets[index]
        TLRPC.TL_textWithEntities().apply {
            type = piece.type
            messageId = piece.messageId
            text = buildString {
                bucket.forEach { segment -> segment.appendTo(this, entities, cursor, language) }
            }
        }
    }
    dispatchOnUi(
        event = "success_callback",
        language = language,
        itemCount = pieces.size,
        callback = callback,
        state = state,
        requestToken = requestId
    ) {
        callback.onTranslated(results)
    }
}
