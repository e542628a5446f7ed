/*
 * Translates a batch of Telegram formatted texts through a remote HTTP service while keeping their
 * entities. Each text is cut into TextSegment trees: protected ranges, preserved entity kinds and
 * custom emoji stay verbatim, and only the remaining leaf texts are gathered into one request. The
 * translations are consumed back in the same order to rebuild each text, with fresh entity copies
 * placed at their new offsets. Every request runs as a coroutine registered under its request id
 * in `requests`. A RequestState lock makes sure that either a cancel or exactly one UI-thread
 * callback wins. A shared, throttled logger reports failures and fallbacks.
 */
package com.lanmerex.language.net

import android.os.SystemClock
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.language.TranslationManager
import com.lanmerex.tlog.TLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.json.TLJsonBuilder
import org.telegram.tgnet.json.TLJsonParser
import server.BaseTranslateServer
import textutil.ProtectedTextDetector
import app.translate.NetworkErrorClassifier
import app.translate.TranslationFallbackState
import app.translate.TranslationRequestSnapshot

/**
 * One instance serves one account; `accountId` selects the endpoint session and the default remote
 * request id.
 */
class RemoteTranslateServer(private val accountId: Int) : BaseTranslateServer() {

    /**
     * SupervisorJob keeps one failing request from cancelling the others. The empty handler
     * swallows uncaught failures, because results and errors are reported through each job's
     * completion handler instead.
     */
    private val scope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Default +
            CoroutineExceptionHandler { _, _ -> }
    )
    /**
     * Holds the live RequestState for each caller request id. Entries are removed with remove(key,
     * state), so a newer request under the same id is never dropped by an older one finishing.
     */
    private val requests = ConcurrentHashMap<Int, RequestState>()

    /**
     * A node of the rebuilt text: either a leaf holding text that is translated or copied, or a
     * parent whose `children` (set by splitByEmoji) produce its output instead.
     */
    private class TextSegment(
        text: String?,
        val originalEntity: TLRPC.MessageEntity?,
        preserve: Boolean = false
    ) {
        var children: List<TextSegment> = emptyList()
        // A fresh instance of the same entity kind, with identity fields (user id, emoji document)
        // copied now; offset and length are filled in later by appendTo. It is null for kinds not
        // listed, such as CAEntity or bold, so those never reach the output.
        val copiedEntity: TLRPC.MessageEntity?
        var prefix: String? = null
        var suffix: String? = null
        // Only leaves with no entity or with a text link are sent for translation, and only when
        // not preserved and not blank.
        val translatable: Boolean
        val textValue: String?

        init {
            val translatableEntity = originalEntity == null || isTextUrl(originalEntity)
            copiedEntity = when (originalEntity) {
                is TLRPC.TL_messageEntityBotCommand -> TLRPC.TL_messageEntityBotCommand()
                is TLRPC.TL_messageEntityEmail -> TLRPC.TL_messageEntityEmail()
                is TLRPC.TL_messageEntityUrl -> TLRPC.TL_messageEntityUrl()
                is TLRPC.TL_messageEntityBankCard -> TLRPC.TL_messageEntityBankCard()
                is TLRPC.TL_messageEntityPhone -> TLRPC.TL_messageEntityPhone()
                is TLRPC.TL_messageEntityTextUrl -> TLRPC.TL_messageEntityTextUrl()
                is TLRPC.TL_messageEntityMentionName -> {
                    val name = TLRPC.TL_messageEntityMentionName()
                    name.user_id = originalEntity.user_id
                    name
                }
                is TLRPC.TL_inputMessageEntityMentionName -> {
                    val name = TLRPC.TL_inputMessageEntityMentionName()
                    name.user_id = originalEntity.user_id
                    name
                }
                is TLRPC.TL_messageEntityCode -> TLRPC.TL_messageEntityCode()
                is TLRPC.TL_messageEntityPre -> TLRPC.TL_messageEntityPre()
                is TLRPC.TL_messageEntityMention -> TLRPC.TL_messageEntityMention()
                is TLRPC.TL_messageEntityCashtag -> TLRPC.TL_messageEntityCashtag()
                is TLRPC.TL_messageEntityHashtag -> TLRPC.TL_messageEntityHashtag()
                is TLRPC.TL_messageEntityCustomEmoji -> {
                    val emoji = TLRPC.TL_messageEntityCustomEmoji()
                    emoji.document_id = originalEntity.document_id
                    emoji.document = originalEntity.document
                    emoji
                }
                else -> null
            }
            // Trimming example: for "  hi " the first loop stops at start=2 and the second at
            // end=3, giving prefix "  ", suffix " " and textValue "hi".
            if (!preserve && !text.isNullOrEmpty()) {
                // Leading and trailing whitespace is kept aside and only the core text is translated.
                var end = text.length - 1
                var start = 0
                while (start < text.length && isWhitespace(text[start])) {
                    start++
                }
                if (start != text.length) {
                    if (start != 0) {
                        prefix = text.substring(0, start)
                    }
                    while (end > start && isWhitespace(text[end])) {
                        end--
                    }
                    if (end != text.length - 1) {
                        suffix = text.substring(end + 1, text.length)
                    }
                    translatable = translatableEntity
                    textValue = text.substring(start, end + 1)
                } else {
                    translatable = false
                    textValue = text
                }
            } else {
                translatable = false
                textValue = text
            }
        }

        // Appends this node's output and consumes one translation per translatable leaf. The
        // iterator must be in the same order as the list built by collectTexts, or texts shift
        // onto the wrong segments.
        fun appendTo(
            text: StringBuilder,
            entities: MutableList<TLRPC.MessageEntity>,
            translations: Iterator<String?>,
            targetLanguage: String
        ) {
            val start = text.length
            val entityCount = entities.size
            if (children.isNotEmpty()) {
                children.forEach { it.appendTo(text, entities, translations, targetLanguage) }
            } else if (translatable) {
                if (prefix != null) {
                    text.append(prefix)
                }
                // A null translation drops the core text but still keeps the prefix and suffix
                // whitespace.
                val translated = translations.next()
                if (translated != null) {
                    text.append(translated)
                }
                if (suffix != null) {
                    text.append(suffix)
                }
            } else if (textValue != null) {
                if (prefix != null) {
                    text.append(prefix)
                }
                text.append(textValue)
                if (suffix != null) {
                    text.append(suffix)
                }
            }
            val copy = copiedEntity
            val origin = originalEntity
            // An entity is emitted only when the node produced at least one character. Its offset
            // and length are measured on the new text, so they follow the translated length.
            if (copy != null && origin != null && text.length > start) {
                copy.disableFree = origin.disableFree
                copy.networkType = origin.networkType
                copy.url = origin.url
                // Translated text is tagged with the target language; verbatim text keeps the
                // original language value.
                copy.language = if (!translatable) origin.language else targetLanguage
                copy.offset = start
                copy.length = text.length - start
                // Inserting at the size recorded before recursion puts this parent entity ahead of
                // any entities its children added. Outer entities therefore precede the inner
                // ones.
                entities.add(entityCount, copy)
            }
        }

        // Adds texts in the same depth-first order that appendTo later reads them, including
        // possible null values.
        fun collectTexts(texts: MutableList<String?>) {
            if (children.isNotEmpty()) {
                children.forEach { it.collectTexts(texts) }
            } else if (translatable) {
                texts.add(textValue)
            }
        }

        // Only space, newline and no-break space count, so tabs and other Unicode spaces stay
        // inside the translated core.
        fun isWhitespace(ch: Char): Boolean {
            return ch == ' ' || ch == '\n' || ch == '\u00A0'
        }

        // Replaces this node's output with children that alternate between plain pieces and emoji
        // pieces. `emojis` must be sorted, non-overlapping and within start..end, with absolute
        // offsets into `text`.
        fun splitByEmoji(
            text: String,
            start: Int,
            end: Int,
            emojis: List<TLRPC.TL_messageEntityCustomEmoji>
        ) {
            val result = ArrayList<TextSegment>()
            var cursor = start
            for (emoji in emojis) {
                val offset = emoji.offset
                // Plain gaps inherit this node's status: if the parent is not translatable they
                // are preserved, so they stay verbatim.
                if (cursor < offset) {
                    result.add(TextSegment(text.substring(cursor, offset), null, !translatable))
                }
                cursor = emoji.offset + emoji.length
                result.add(TextSegment(text.substring(emoji.offset, cursor), emoji, true))
            }
            if (cursor < end) {
                result.add(TextSegment(text.substring(cursor, end), null, !translatable))
            }
            children = result
        }
    }

    /**
     * A half-open range [start, end) of the text, assigned to the single entity that covers it.
     */
    private data class EntitySlice(
        val start: Int,
        val end: Int,
        val entity: TLRPC.MessageEntity
    )

    /**
     * Shared between the coroutine, its completion handler, cancelJob and the UI-thread delivery.
     * `cancelled` and `finished` are read and written only while holding this object's monitor.
     */
    private class RequestState {
        @Volatile
        var job: Job? = null

        @Volatile
        var failure: Throwable? = null
        var cancelled = false
        var finished = false
        val flowSnapshot = TranslationFlow()
    }

    /**
     * Marks a range found by ProtectedTextDetector so that it becomes an untranslated slice. Its
     * JSON serialization does nothing, and TextSegment makes no output copy of it.
     */
    class CAEntity : TLRPC.MessageEntity() {
        override fun deserializeFromJson(parser: TLJsonParser?) {}

        override fun getObjectSize(): Int {
            return 0
        }

        override fun serializeToJson(builder: TLJsonBuilder?) {}
    }

    /**
     * Carries the stage that failed and the HTTP status, if any. These pick the log stage and the
     * dedup key; the message text is fixed.
     */
    class RemoteTranslateException(
        val stage: String = "request",
        val httpCode: Int? = null,
        cause: Throwable? = null
    ) : Exception("TO_LANG_INVALID", cause)

    interface TranslateCallback {
        fun onTranslated(result: ArrayList<TLRPC.TL_textWithEntities>)

        fun onError(e: Throwable)
    }

    /**
     * Callers implementing this also learn when their own onTranslated or onError threw on the UI
     * thread.
     */
    interface DeliveryFailureCallback : TranslateCallback {
        fun onDeliveryFailure(e: Throwable)
    }

    /** A TranslateCallback that is told apart when the target language can't be used (blank). */
    interface ErrorCallback : TranslateCallback {
        fun onInvalidLanguage(throwable: Throwable)
    }

    /** The callback of a plain-text request (translateTextWithOptions). */
    interface ResultCallback : TranslateCallback

    /** A TranslateCallback that also learns when its own onTranslated or onError threw. */
    interface ContentCallback : TranslateCallback {
        fun onFailure(throwable: Throwable)
    }

    // Cuts overlapping entities into consecutive slices, each covered by the innermost active entity.
    private fun buildEntitySlices(entities: List<TLRPC.MessageEntity>): List<EntitySlice> {
        // Example: A(0,10) and B(2,3) give (0,2,A), (2,5,B), (5,10,A). B starts at 2 and cuts A's
        // first slice there. B then ends before A, so it heads the queue until position 5.
        if (entities.isEmpty()) {
            return emptyList()
        }
        val sorted = entities.sortedBy { it.offset }
        // The head of the queue is the active entity that ends first. On equal ends the one that
        // starts later, the inner one, comes first, and a text link beats other kinds.
        val entityOrder = compareBy<TLRPC.MessageEntity> { it.offset + it.length }
            .thenByDescending { it.offset }
            .thenBy { if (isTextUrl(it)) 0 else 1 }
        val queue = PriorityQueue<IndexedValue<TLRPC.MessageEntity>>(
            Comparator { left, right -> entityOrder.compare(left.value, right.value) }
        )
        val slices = ArrayList<EntitySlice>()
        var index = 0
        var position = 0
        while (index < sorted.size || !queue.isEmpty()) {
            // Nothing covers the current position, so the sweep jumps to the next entity start and
            // leaves the gap uncovered.
            if (queue.isEmpty()) {
                position = sorted[index].offset
            }
            while (index < sorted.size && sorted[index].offset <= position) {
                queue.add(IndexedValue(index, sorted[index]))
                index++
            }
            // Drops entities that end at or before the position; they no longer cover anything.
            while (true) {
                val entity = queue.peek()?.value ?: break
                if (entity.offset + entity.length > position) {
                    break
                }
                queue.poll()
            }
            // If the queue emptied, the loop restarts and either jumps ahead or ends when no
            // entities remain.
            val current = queue.peek()?.value ?: continue
            val entityEnd = current.offset + current.length
            // A slice stops at the current entity's end or at the next entity start, whichever is
            // first, since a newly starting entity may become the innermost one.
            val nextOffset = sorted.getOrNull(index)?.offset ?: entityEnd
            val sliceEnd = min(entityEnd, nextOffset)
            val last = slices.lastOrNull()
            // Once an inner entity ends, the outer one resumes straight after it. Consecutive
            // pieces of the same entity are merged into one slice.
            if (last != null && last.entity === current && last.end == position) {
                slices[slices.lastIndex] = last.copy(end = sliceEnd)
            } else {
                slices.add(
                    EntitySlice(
                        start = position,
                        end = sliceEnd,
                        entity = current
                    )
                )
            }
            position = sliceEnd
        }
        return slices
    }

    // True when the position falls strictly inside one of the (offset-sorted) custom emoji entities.
    private fun isInsidePremiumEmoji(entities: List<TLRPC.TL_messageEntityCustomEmoji>, index: Int): Boolean {
        // binarySearchBy returns -(insertion point)-1 when there is no exact match. Example: emoji
        // at offset 5, length 2, index 6 gives -2, so entity 0 is checked and 6 < 7 holds.
        val pos = entities.binarySearchBy(index) { it.offset }
        // An exact match means the position is an emoji's start, not inside it. -1 means it lies
        // before every emoji.
        if (pos >= -1) {
            return false
        }
        val entity = entities[-pos - 2]
        return index < entity.offset + entity.length
    }

    /**
     * Produces the top-level segments of one text in order. Uncovered gaps become plain
     * translatable segments, and each slice becomes a segment carrying its entity.
     */
    private fun buildSegments(textWithEntities: TLRPC.TL_textWithEntities): List<TextSegment> {
        val text = textWithEntities.text
        if (text.isNullOrEmpty()) {
            return listOf(TextSegment(text, null))
        }
        // Entities that start outside the text, have zero length or run past the end are dropped.
        // For "hello" an entity at offset 3 with length 3 is discarded.
        val sorted = textWithEntities.entities.filter { entity ->
            entity.offset >= 0 && entity.offset < text.length &&
                entity.length in 1..(text.length - entity.offset)
        }.sortedBy { it.offset }

        val customEmojiEntities = ArrayList<TLRPC.TL_messageEntityCustomEmoji>()
        var lastEmojiEnd = 0
        // Keeps only custom emoji that do not overlap an earlier kept one, because splitByEmoji
        // needs disjoint, ordered emoji.
        for (entity in sorted) {
            if (entity is TLRPC.TL_messageEntityCustomEmoji && entity.offset >= lastEmojiEnd) {
                customEmojiEntities.add(entity)
                lastEmojiEnd = entity.offset + entity.length
            }
        }
        val ranges = ProtectedTextDetector.getInstance().findRanges(text).filter { !it.isEmpty() }
        // Only these entity kinds keep their text untouched, unless a protected range overlaps them.
        val preservedEntities = sorted.filter { entity ->
            (entity is TLRPC.TL_messageEntityBotCommand ||
                entity is TLRPC.TL_messageEntityHashtag ||
                entity is TLRPC.TL_messageEntityEmail ||
                entity is TLRPC.TL_messageEntityUrl ||
                entity is TLRPC.TL_messageEntityBankCard ||
                entity is TLRPC.TL_messageEntityPhone ||
                entity is TLRPC.TL_messageEntityTextUrl ||
                entity is TLRPC.TL_messageEntityMentionName ||
                entity is TLRPC.TL_inputMessageEntityMentionName ||
                entity is TLRPC.TL_messageEntityCode ||
                entity is TLRPC.TL_messageEntityPre ||
                entity is TLRPC.TL_messageEntityMention ||
                entity is TLRPC.TL_messageEntityCashtag) &&
                ranges.none { r ->
                    entity.offset < r.last + 1 && r.first < entity.offset + entity.length
                }
        }
        // IntRange ends are inclusive, so 2..4 becomes offset 2 with length 3.
        val rangeEntities = ranges.map { range ->
            val rangeEntity: TLRPC.MessageEntity = CAEntity()
            rangeEntity.offset = range.first
            rangeEntity.length = range.last - range.first + 1
            rangeEntity
        }
        // Entities whose start or end lies strictly inside a custom emoji are excluded so that no
        // slice boundary splits an emoji. The emoji itself is handled by splitByEmoji.
        val filteredForSlices = (preservedEntities + rangeEntities).filter { entity ->
            !isInsidePremiumEmoji(customEmojiEntities, entity.offset) &&
                !isInsidePremiumEmoji(customEmojiEntities, entity.offset + entity.length)
        }
        val segments = ArrayList<TextSegment>()
        var emojiIndex = 0

        fun addSegment(start: Int, end: Int, entity: TLRPC.MessageEntity?) {
            if (end <= start) {
                return
            }
            // A partial piece of a non-link entity is left untranslated.
            val preserve = if (entity != null && !isTextUrl(entity)) {
                start != entity.offset || end != entity.offset + entity.length
            } else {
                false
            }
            val segment = TextSegment(text.substring(start, end), entity, preserve)
            // Emoji are handed out in order to the segment whose end lies past their offset. The
            // index only advances, so each emoji goes to exactly one segment.
            val firstEmoji = emojiIndex
            while (emojiIndex < customEmojiEntities.size && customEmojiEntities[emojiIndex].offset < end) {
                emojiIndex++
            }
            if (firstEmoji < emojiIndex) {
                segment.splitByEmoji(text, start, end, customEmojiEntities.subList(firstEmoji, emojiIndex))
            }
            segments.add(segment)
        }

        // Gaps between slices become entity-less segments; addSegment skips empty ones.
        var cursor = 0
        for (slice in buildEntitySlices(filteredForSlices)) {
            addSegment(cursor, slice.start, null)
            addSegment(slice.start, slice.end, slice.entity)
            cursor = slice.end
        }
        addSegment(cursor, text.length, null)
        return segments
    }

    /**
     * Sends one POST-style call with all texts and the target language and suspends until the
     * callback answers. It returns one string per input or throws RemoteTranslateException.
     */
    private suspend fun requestTranslation(
        texts: List<String?>,
        lang: String,
        remoteRequestId: Int?,
        endpoint: TranslateEndpoints.Endpoint
    ): Array<String?> {
        try {
            coroutineContext.ensureActive()
            // The request body has the form {"texts": [...], "target_lang": lang}, plus "id" only
            // when a remote request id is given.
            val req = JSONObject()
                .put("texts", JSONArray(texts))
                .put(
                    "target_lang", lang
                )
            if (remoteRequestId != null) {
                req.put("id", remoteRequestId)
            }
            val service = TranslationHttp.createService(endpoint)
            val httpCall = service.request(req)
            // Cancelling the coroutine cancels the HTTP call, and the isActive checks keep a late
            // callback from resuming a cancelled or already resumed continuation.
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { httpCall.cancel() }
                httpCall.enqueue(object : Callback<JSONObject> {
                    override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                        try {
                            val result = parseTexts(response, texts, lang)
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        } catch (e: Exception) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(e)
                            }
                        } finally {
                            // Closes any error body on every path, including when parsing throws.
                            response.errorBody()?.close()
                        }
                    }

                    override fun onFailure(call: Call<JSONObject>, error: Throwable) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(error)
                        }
                    }
                })
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            // If the coroutine was cancelled meanwhile, this throws CancellationException instead,
            // so a cancel is not reported as a translation error.
            coroutineContext.ensureActive()
            // A network error on the preferred endpoint marks it as no longer preferred, so later
            // lookups may pick another.
            if (endpoint.isPreferred && NetworkErrorClassifier.isTransientNetworkError(t)) {
                TranslateEndpoints.setPreferred(endpoint, false)
            }
            if (t is RemoteTranslateException) {
                throw t
            }
            // Any other failure, including HTTP transport errors, is reported under the
            // response_parse stage with the original as cause.
            throw RemoteTranslateException("response_parse", cause = t)
        }
    }

    // Retries once after refreshing credentials when the server answers 401.
    private suspend fun translateWithRetry(
        texts: List<String?>,
        lang: String,
        requestId: Int?,
        flow: TranslationFlow
    ): Array<String?> {
        // Example: the first call fails with HTTP 401. authRetried flips to true, credentials are
        // refreshed, and the request is sent once more on the re-read endpoint. A second 401 is
        // then thrown as is.
        val session = TranslateEndpoints.forAccount(accountId)
        flow.updateEndpoint(session)
        var failure: Exception = try {
            return requestTranslation(texts, lang, requestId, session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e
        }
        coroutineContext.ensureActive()
        // A 401 is detected from the parsed response, from the session's recorded status, or from
        // a ClientErrorException cause.
        val is401 = (failure as? RemoteTranslateException)?.httpCode == 401 || session.statusCode == 401
        val isClient401 = (failure.cause as? ClientErrorException)?.code == 401
        if (!is401 && !isClient401) {
            throw failure
        }
        if (is401) {
            failure = RemoteTranslateException("http", 401)
        }
        // The atomic flag limits the refresh-and-retry to one attempt per request flow.
        if (!flow.authRetried.compareAndSet(false, true)) {
            throw failure
        }
        if (!TranslationAuthManager.refreshIfStale(session)) {
            throw failure
        }
        coroutineContext.ensureActive()
        // The endpoint is looked up again after the refresh. The retry is abandoned if the route
        // type changed in between.
        val current = TranslateEndpoints.forAccount(accountId)
        if (current.routeType != session.routeType) {
            throw failure
        }
        flow.updateEndpoint(current)
        return requestTranslation(texts, lang, requestId, current)
    }

    @Throws(RemoteTranslateException::class, JSONException::class)
    private fun parseTexts(
        response: Response<JSONObject>,
        requestTexts: List<String?>,
        lang: String
    ): Array<String?> {
        // Each check throws with its own stage so logs tell where a response went wrong. The
        // status code is kept for all of them.
        if (!response.isSuccessful()) {
            throw RemoteTranslateException("http", response.code())
        }
        val body = response.body()
            ?: throw RemoteTranslateException("response_body", response.code())

        val result = body.optJSONArray("texts")
            ?: throw RemoteTranslateException("response_structure", response.code())
        // The count must equal the request's, because appendTo consumes translations positionally
        // and would misalign otherwise.
        if (result.length() != requestTexts.size) {
            throw RemoteTranslateException("result_count", response.code())
        }

        val length = result.length()
        val out = arrayOfNulls<String>(length)
        var blankCount = 0
        for (i in 0 until length) {
            out[i] = if (result.isNull(i)) null else result.get(i).toString()
            // Only outputs that came back blank for a non-blank input are counted. They are still
            // returned and only logged as a warning.
            if (!requestTexts[i].isNullOrBlank() && out[i].isNullOrBlank()) {
                blankCount++
            }
        }
        if (blankCount > 0) {
            logWarning(
                "blank_result",
                "blank_result",
                lang,
                requestTexts.size,
                response.code(),
                blankCount
            )
        }
        return out
    }

    /**
     * Starts a translation of `content` under `requestId`, replacing any running request with the
     * same id. The callback gets exactly one onTranslated or onError on the UI thread, or nothing
     * if cancelled.
     */
    fun translateContentWithOptions(
        content: ArrayList<TLRPC.TL_textWithEntities>,
        toLang: String,
        requestId: Int,
        translateContentCallback: TranslateCallback,
        remoteRequestId: Int? = TranslationManager.instanceFor(accountId).getTranslatorId(),
        requestSnapshot: TranslationRequestSnapshot? = null,
        fallbackState: TranslationFallbackState? = null
    ) {
        if (toLang.isBlank()) {
            val invalid = RemoteTranslateException("to_lang")
            AndroidUtilities.runOnUIThread {
                if (translateContentCallback is ErrorCallback) {
                    translateContentCallback.onInvalidLanguage(invalid)
                } else {
                    translateContentCallback.onError(invalid)
                }
            }
            return
        }
        val state = RequestState()
        state.flowSnapshot.translationFallback = fallbackState
        // Records the stage currently running, so errors that carry no stage of their own are
        // logged under the step that threw.
        val translateReference = AtomicReference("prepare")
        // Started lazily so that the completion handler, state.job and the map entry are all in
        // place before any work can finish.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            translateReference.set("segment")
            // All texts of the batch go out in a single request; segments are kept so the results
            // can be rebuilt in the same order.
            val segments = content.map { buildSegments(it) }
            val texts = ArrayList<String?>()
            for (parts in segments) {
                for (part in parts) {
                    part.collectTexts(texts)
                }
            }
            translateReference.set("request")
            val translated = translateWithRetry(texts, toLang, remoteRequestId, state.flowSnapshot)
            translateReference.set("rebuild")
            // One shared iterator runs across all texts, matching the flat list built by
            // collectTexts.
            val iterator = translated.iterator()
            val results = ArrayList<TLRPC.TL_textWithEntities>()
            for (parts in segments) {
                val builder = StringBuilder()
                val entities = ArrayList<TLRPC.MessageEntity>()
                for (part in parts) {
                    part.appendTo(builder, entities, iterator, toLang)
                }
                val result = TLRPC.TL_textWithEntities()
                result.text = builder.toString()
                result.entities = entities
                results.add(result)
            }
            // Success is delivered from inside the coroutine. Only failures and cancellation go
            // through the completion handler.
            deliverOnUiThread("success_callback", toLang, content.size, translateContentCallback, state, requestId) {
                translateContentCallback.onTranslated(results)
            }
        }
        // Runs when the job ends. Normal completion needs no action here because delivery was
        // already queued.
        job.invokeOnCompletion { cause ->
            if (cause is CancellationException) {
                synchronized(state) {
                    state.cancelled = true
                }
                // Removes the entry only if it still maps to this state, leaving a replacing
                // request untouched.
                requests.remove(requestId, state)
                logFallback(state, "cancelled", content.size)
            } else if (cause != null) {
                state.failure = cause
                val remote = cause as? RemoteTranslateException
                // The exception's own stage is preferred; otherwise the last stage recorded by the
                // coroutine is used.
                val failedStage: String = remote?.stage ?: translateReference.get()
                logError(failedStage, cause, toLang, content.size, remote?.httpCode)
                deliverOnUiThread("error_callback", toLang, content.size, translateContentCallback, state, requestId) {
                    translateContentCallback.onError(cause)
                }
            }
        }
        state.job = job
        // A previous request under the same id is cancelled only after the new state is
        // registered.
        val previous = requests.put(requestId, state)
        if (previous != null) {
            cancelJob(previous)
        }
        job.start()
    }

    /** The texts of a plain translateText request, translated like content (a null language is blank). */
    fun translateTextWithOptions(
        texts: ArrayList<TLRPC.TL_textWithEntities>?,
        toLang: String?,
        requestId: Int,
        callback: TranslateCallback,
        remoteRequestId: Int?,
        requestSnapshot: TranslationRequestSnapshot?,
        fallbackState: TranslationFallbackState?
    ) {
        translateContentWithOptions(texts ?: ArrayList(), toLang ?: "", requestId, callback, remoteRequestId, requestSnapshot, fallbackState)
    }

    /**
     * Same as translateContentWithOptions with the default remote id and no snapshot or fallback
     * state.
     */
    fun translateContent(
        content: ArrayList<TLRPC.TL_textWithEntities>,
        toLang: String,
        requestId: Int,
        translateContentCallback: TranslateCallback
    ) {
        translateContentWithOptions(
            content,
            toLang,
            requestId,
            translateContentCallback
        )
    }

    /**
     * Removing first means a late delivery for this state still runs its lock check but finds
     * `cancelled` set.
     */
    fun cancelRequest(requestId: Int) {
        val state = requests.remove(requestId)
        if (state != null) {
            cancelJob(state)
        }
    }

    /**
     * Does nothing once the result was delivered. Otherwise it marks the state cancelled under the
     * lock and cancels the job outside it.
     */
    private fun cancelJob(state: RequestState) {
        synchronized(state) {
            if (state.finished) {
                return
            }
            state.cancelled = true
        }
        state.job?.cancel()
    }

    // Runs the result action on the UI thread once per request, unless it was cancelled meanwhile.
    private fun deliverOnUiThread(
        stage: String,
        lang: String,
        count: Int,
        callback: TranslateCallback,
        state: RequestState,
        requestId: Int,
        action: () -> Unit
    ) {
        // The check-and-set on the UI thread and cancelJob use the same monitor, so only one of
        // them takes effect.
        AndroidUtilities.runOnUIThread {
            synchronized(state) {
                if (!state.cancelled && !state.finished) {
                    state.finished = true
                    requests.remove(requestId, state)
                    // Outcome for the fallback log: "failed" when the completion handler recorded
                    // a failure, else "completed".
                    logFallback(state, if (state.failure == null) "completed" else "failed", count)
                    try {
                        action()
                    } catch (e: Throwable) {
                        logError(stage, e, lang, count)
                        // An exception thrown by the caller's own action is logged and, for
                        // DeliveryFailureCallback, passed to onDeliveryFailure. A throw from that
                        // is logged too.
                        if (callback is DeliveryFailureCallback) {
                            try {
                                callback.onDeliveryFailure(e)
                            } catch (e2: Throwable) {
                                logError("delivery_failure_callback", e2, lang, count)
                            }
                        }
                        if (callback is ContentCallback) {
                            try {
                                callback.onFailure(e)
                            } catch (e2: Throwable) {
                                logError("delivery_failure_callback", e2, lang, count)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs only when the flow snapshot reports a reason, deduplicated on kind, reason, outcome and
     * error type.
     */
    private fun logFallback(state: RequestState, substitution: String, count: Int) {
        val snapshot = state.flowSnapshot.snapshot(state.failure)
        val reason = snapshot.reason ?: return
        try {
            val dedupKey = "fallback|${snapshot.kind}|$reason|$substitution|${snapshot.errorType}"
            if (!shouldLog(dedupKey)) {
                return
            }
            TLog.i(
                "TranslationFallback",
                "flow=translation_fallback request_id=${state.flowSnapshot.packageInfo} kind=${snapshot.kind} count=$count provider=${snapshot.provider} stage=$substitution reason=$reason connect_lanmerex=${snapshot.connectLanmerex} error_type=${snapshot.errorType ?: "none"} error_code=${snapshot.errorCode ?: 0}"
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Logs one failure line, throttled by stage, exception type and status. Errors not wrapped in
     * RemoteTranslateException, and parse failures, use error level; other wrapped failures use
     * warning level.
     */
    private fun logError(
        stage: String,
        throwable: Throwable,
        lang: String?,
        count: Int,
        httpCode: Int? = null
    ) {
        try {
            var effective = throwable
            val remote = throwable as? RemoteTranslateException
            // The logged type is the wrapped cause's class when present, since the wrapper class
            // is always the same.
            if (remote != null && remote.cause != null) {
                effective = remote.cause!!
            }
            var type = effective.javaClass.simpleName
            if (type.isEmpty()) {
                type = "unknown"
            }
            val resolvedStatus = httpCode ?: remote?.httpCode
            val key = buildDedupKey(stage, type, resolvedStatus)
            if (!shouldLog(key)) {
                return
            }
            val message = describeFailure(stage, type, lang, count, resolvedStatus)
            if (remote == null || stage == "response_parse") {
                TLog.e("RemoteTranslate", message)
            } else {
                TLog.w("RemoteTranslate", message)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Same throttling as logError but always at warning level, with an optional extra count
     * appended.
     */
    private fun logWarning(
        stage: String,
        type: String,
        lang: String?,
        count: Int,
        httpCode: Int?,
        detail: Int?
    ) {
        try {
            val key = buildDedupKey(stage, type, httpCode)
            if (shouldLog(key)) {
                val message = describeFailure(stage, type, lang, count, httpCode)
                if (detail != null) {
                    TLog.w("RemoteTranslate", "$message detailCount=$detail")
                } else {
                    TLog.w("RemoteTranslate", message)
                }
            }
        } catch (e: Throwable) {
        }
    }

    private fun describeFailure(
        stage: String,
        type: String,
        lang: String?,
        count: Int,
        httpCode: Int?
    ): String {
        return "remote translation failure stage=$stage type=$type targetLanguage=$lang itemCount=$count httpCode=${httpCode ?: 0}"
    }

    /**
     * A missing status is written as 0, so "http|RemoteTranslateException|0" and a real status get
     * separate keys.
     */
    private fun buildDedupKey(stage: String, type: String, httpCode: Int?): String {
        return "$stage|$type|${httpCode ?: 0}"
    }

    // Allows each key to be logged at most once per interval; the oldest keys are dropped beyond 64 entries.
    private fun shouldLog(key: String): Boolean {
        // The loop retries when another thread changed the entry between the read and the atomic
        // putIfAbsent or replace. This way only one caller wins a given window.
        val now = SystemClock.elapsedRealtime()
        do {
            val existing = logTimestamps[key]
            if (existing != null && now - existing < LOG_INTERVAL_MS) {
                return false
            }
            val result = if (existing == null) {
                logTimestamps.putIfAbsent(key, now) == null
            } else {
                logTimestamps.replace(key, existing, now)
            }
        } while (!result)
        // Beyond 64 keys the oldest timestamps are removed, each only if still unchanged. With 66
        // keys the two oldest go.
        if (logTimestamps.size > 64) {
            val oldest = logTimestamps.entries.sortedBy { entry -> entry.value }
                .take(logTimestamps.size - 64)
            for (entry in oldest) {
                logTimestamps.remove(entry.key, entry.value)
            }
        }
        return true
    }

    companion object {
        /**
         * 30 seconds: a key logged at time t is suppressed until t + 30000 ms of elapsed realtime.
         */
        private const val LOG_INTERVAL_MS = 30000L
        /**
         * Shared by all instances, so throttling applies across accounts.
         */
        private val logTimestamps = ConcurrentHashMap<String, Long>()

        /**
         * Text links are the only entity kind whose text is translated; they also win ties when
         * ordering slices.
         */
        private fun isTextUrl(entity: TLRPC.MessageEntity?): Boolean {
            return entity is TLRPC.TL_messageEntityTextUrl
        }
    }
}
