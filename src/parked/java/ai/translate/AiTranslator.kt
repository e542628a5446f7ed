/*
 * Runs a streamed AI translation over HTTP and hands the result or an error to a TranslateCallback
 * on the UI thread. setOptions builds a per-request TranslationSession, swaps each protected
 * entity in the source text for a hashed placeholder, posts the JSON body and starts the call on
 * an IO coroutine. StreamEventHandler collects streamed chunks into the session, then on the
 * "[DONE]" message restores the placeholders into entities and builds a text or segment result. A
 * shared generation counter makes every later step drop its work once a newer request or a cancel
 * has started, and the session's terminal flag allows only one final outcome. Sessions that carry
 * a reachability probe attempt report all of their failures through handleStreamError.
 */
package ai.translate

import android.text.SpannableString
import app.analytics4.TranslateReporter
import app.httpclient.ApiClient
import app.net.metrics.HttpEventListener
import app.translate.NetworkErrorClassifier
import app.translate3.TranslateCallback
import app.translate3.TranslateInfo
import app.translate3.TranslateView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.launchdarkly.eventsource.StreamClosedByCallerException
import com.launchdarkly.eventsource.StreamClosedByServerException
import com.launchdarkly.eventsource.StreamHttpErrorException
import com.launchdarkly.eventsource.StreamIOException
import com.lanmerex.gpt.MelroDexToLimitException
import com.lanmerex.gpt.ChatGptInfoEvent
import com.lanmerex.gpt.ChatGptMessageEventData
import com.lanmerex.gpt.ErrorEvent
import com.lanmerex.language.net.NetworkReachabilityProbe
import com.lanmerex.language.net.TranslationFailure
import com.lanmerex.pretrasnlate.SenderAiFailure
import com.lanmerex.tlog.TLog
import com.lanmerex.config.UserConfig as LanmerexUserConfig
import java.net.InetAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Comparator
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import o00ooOo0.OooO0oO
import o00ooOo0.OooOO0O
import o00ooOo.OooO00o_2
import o00ooOo.OooO0O0_2
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

/**
 * A session's callbacks stay active only while the instance-wide generation still equals the
 * session's own, so at most one request reaches the listener at a time.
 */
class AiTranslator(private val path:String, val translateMode: Int, private val accountId: Int? = null) : TranslateView {

    /**
     * Holds all mutable state for one request, so chunks from an older stream never mix with a
     * newer one's results or placeholders.
     */
    private data class TranslationSession(
        val generation: Long,
        val translateInfo: TranslateInfo,
        val attempt: NetworkReachabilityProbe.ProbeAttempt? = null,
        val terminal: AtomicBoolean = AtomicBoolean(),
        val resultParts: MutableList<String> = ArrayList(),
        val responseContents: MutableList<String> = ArrayList(),
        val entityMap: LinkedHashMap<String, Pair<String, TLRPC.MessageEntity>> = LinkedHashMap()
    ) {
        /**
         * Written from the IO coroutine and cleared by closeCall from callback or UI threads. A
         * null value tells the close handlers that this session has already ended its call.
         */
        @Volatile
        var call: OooO0O0_2? = null

        /**
         * Copied into a new list when the session is built; an empty list selects the single-text
         * mode built from msgText.
         */
        val segments: List<TLRPC.TL_textWithEntities> = (translateInfo.msgToTranslateRequest?.text ?: emptyList()).toList()

        val segmentCount: Int = segments.size
    }
    
    /**
     * Created on first use and shared by every request; createStreamClient derives per-attempt
     * clients from it with newBuilder.
     */
    private val client by lazy { createHttpClient() }
    private val baseUrl: String
        get() = ApiClient.getDefaultBaseUrl()

    /**
     * Built once from the base URL read at first use, so a later change to the default base URL
     * does not reach this instance.
     */
    private val baseUri by lazy { URI.create(baseUrl + path) }

    /**
     * Volatile because it is set on the caller's thread and read from IO and UI threads.
     */
    @Volatile
    private var listener: TranslateCallback? = null

    @Volatile
    private var currentCall: OooO0O0_2? = null
    /**
     * Bumped by setOptions and setPageIndex. Any queued work whose session generation differs is
     * dropped.
     */
    private val generation = AtomicLong()
    /**
     * Guards currentCall and session.call, so a stale call is closed instead of being stored as
     * the current one.
     */
    private val lock = Any()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    //设置翻译监听
    override fun setCallback(translateListener: TranslateCallback) {
        listener = translateListener
    }

    override fun setOptions(translateInfo: TranslateInfo) {
        // The session takes the new generation before the old call is cancelled, so the old
        // session's callbacks already see themselves as stale when that close reaches them.
        val requestGeneration = generation.incrementAndGet()
        // A probe attempt exists only when an account id was given, and it switches every error
        // path of this request to handleStreamError.
        val probeAttempt = accountId?.let { NetworkReachabilityProbe.createAttempt(it) }
        val session = TranslationSession(
            generation = requestGeneration,
            translateInfo = translateInfo,
            attempt = probeAttempt
        )
        cancelCall()
        scope.launch {
                // setOptions may be called again before this coroutine runs; the later request
                // wins.
                if (generation.get() != session.generation) return@launch
                val call = try {
                    createCall(session)
                } catch (exception: Throwable) {
                    // Errors while building the request, for example from collectSegments or
                    // buildRequestBody, are reported the same way as stream errors.
                    if (session.attempt != null) {
                        handleStreamError(session, exception)
                        return@launch
                    }
                    AndroidUtilities.runOnUIThread {
                        if (generation.get() == session.generation) listener?.onTranslateError(exception)
                    }
                    return@launch
                }
                session.call = call
                // Publishing under the lock keeps cancelCall from missing a call that a newer
                // request has already made stale.
                synchronized(lock) {
                    if (generation.get() != session.generation) {
                        call.close()
                        return@synchronized
                    }
                    currentCall = call
                }
                // return@synchronized only leaves the locked block, so staleness is checked again
                // here before the start callback is posted.
                if (generation.get() != session.generation) return@launch
                AndroidUtilities.runOnUIThread {
                    if (generation.get() == session.generation) listener?.onTranslateStart()
                }
                try {
                    call.OooOO0()
                } catch (exception: Throwable) {
                    if (session.attempt != null) {
                        handleStreamError(session, exception)
                        return@launch
                    }
                    // A failure in a request that is still current clears the current call before
                    // reporting. A stale request only closes its own call, because currentCall may
                    // already belong to a newer session.
                    if (generation.get() == session.generation) {
                        cancelCall()
                        AndroidUtilities.runOnUIThread {
                            if (generation.get() == session.generation) listener?.onTranslateError(exception)
                        }
                    } else {
                        call.close()
                    }
                }
            }
    }

    /**
     * The page index is ignored. Bumping the generation and closing the call makes any pending
     * result or error of the current request be dropped.
     */
    override fun setPageIndex(m: Int) {
        generation.incrementAndGet()
        cancelCall()
    }

    fun reset() {
        // The listener is cleared first, so UI posts that are already queued find no callback even
        // if their generation check passes.
        listener = null
        setPageIndex(0)
    }

    /**
     * Clears currentCall only when it still points at this session's call, so a newer session's
     * call is never closed here.
     */
    private fun closeCall(session: TranslationSession) {
        val call = synchronized(lock) {
            val current = session.call
            if (currentCall === current) currentCall = null
            session.call = null
            current
        }
        call?.close()
    }

    /**
     * Takes the call out under the lock but closes it outside, so a slow close never holds the
     * lock.
     */
    private fun cancelCall() {
        val call = synchronized(lock) {
            val current = currentCall
            currentCall = null
            current
        }
        call?.close()
    }

    /**
     * Multi-segment streams send arrays of finished segment translations, which are appended in
     * order. A null value is ignored, and an invalid array fails the whole request without adding
     * any of its items.
     */
    private fun parseContents(session: TranslationSession, value: JsonElement?) {
        if (value == null || value.isJsonNull) return
        if (!value.isJsonArray) {
            failResponse(session, "invalid_type")
            return
        }
        val array = value.asJsonArray
        // Rejects arrays that would push the total past the segment count: with 3 segments and 2
        // already received, an array of 2 gives 2 > 1 and fails with count_overflow.
        if (array.size() > session.segmentCount - session.responseContents.size) {
            failResponse(session, "count_overflow")
            return
        }
        // Every item is checked before any is added, so a bad item leaves responseContents
        // unchanged.
        for (item in array) {
            if (item.isJsonPrimitive && item.asJsonPrimitive.isString) continue
            failResponse(session, "invalid_item")
            return
        }
        for (item in array) session.responseContents.add(item.asString)
    }

    /**
     * Builds the tagged request body and binds it to a stream listener for this session. Probe
     * sessions use a client that records the attempt's progress.
     */
    private fun createCall(session: TranslationSession): OooO0O0_2 {
        val requestBody = buildRequestBody(session)
            .toString()
            .toRequestBody("application/json".toMediaType())

        // Sessions without a probe attempt use the shared client directly.
        val request = o00ooOo0.OooO0OO_2.OooO0O0(baseUri)
            .OooOO0O(session.attempt?.let(::createStreamClient) ?: client)
            .OooOO0o("POST", requestBody)

        val listener = createStreamListener(session)

        val source = OooO0oO.OooO00o_2(request)
        return OooO0O0_2.OooO0Oo_2(listener, source).apply {
            if (session.attempt != null) {
                OooOO0 { o00ooOo.OooO0OO_2.OooO00o_2.SHUTDOWN }
            }
        }.OooO()
    }

    /**
     * Must run before any response is parsed, because collectSegments fills session.entityMap,
     * which both the keyList sent here and restoreEntities use.
     */
    private fun buildRequestBody(session: TranslationSession): JSONObject {
        val translateInfo = session.translateInfo
        val content = collectSegments(session)
        // Two or more segments go out as a "contents" array and a single one as a plain "content"
        // string, matching how the stream handler reads delta.contents versus delta.content.
        val jsonKey = if (content.size > 1) "contents" else "content"
        val jsonValue: Any = if (content.size > 1) JSONArray(content) else content.first()
        TLog.d("AiTranslator request prepared segments=${content.size}")

        // Placeholder keys are listed in insertion order, which is also the order restoreEntities
        // searches for them.
        val keyArray = JSONArray()
        session.entityMap.forEach { (key, _) ->
            keyArray.put(key)
        }

        val json = JSONObject()
        json.put("id", translateInfo.translator?.id ?: 0)
        json.put(jsonKey, jsonValue)
        json.put("targetLanguage", translateInfo.toLang)
        json.put("keyList", keyArray)
        return json
    }

    /**
     * Returns the tagged strings to send, one per segment, or a single string taken from msgText
     * when the request has no segments.
     */
    private fun collectSegments(session: TranslationSession): List<String> {
        val translateInfo = session.translateInfo
        return if (session.segments.isEmpty()) {
            val text = arrayOf<CharSequence>(translateInfo.msgText)
            // Entities for plain message text come from the platform's entity parser for the given
            // account, or for the selected account when none was given. The parser strips the
            // markdown markers it reads into text[0], and the entity offsets refer to that text.
            val entities = MediaDataController.getInstance(accountId ?: UserConfig.selectedAccount).getEntities(text, true)
            listOf(tagSegment(text[0].toString(), entities, session = session))
        } else {
            // Segment entities are cloned so that restoreEntities, which overwrites offset and
            // length, does not change the request's own entities. The segment index is added to
            // placeholders only when there are several segments, so equal text in two segments
            // gets different keys.
            session.segments.mapIndexed { index, option ->
                tagSegment(option.text ?: "", option.entities, true, if (session.segmentCount > 1) index else null, session)
            }
        }
    }

    /**
     * The result type follows segmentCount: 0 gives styled legacy text, 1 gives a single
     * entity-bearing text from the joined chunks, and more gives one entry per element of
     * responseContents.
     */
    private fun buildTextResult(content: StringBuilder, session: TranslationSession): TranslationResult {
        return if (session.segmentCount == 0) {
            val entitiesList = restoreEntities(content, session)
            val spannableString = SpannableString(content)
            MessageObject.addEntitiesToText(
                spannableString, entitiesList, true, true, false, true
            )
            val messageWithEmojis = MessageObject.replaceAnimatedEmoji(
                spannableString, entitiesList, Theme.chat_msgTextPaint.fontMetricsInt
            )
            TranslationResult(TranslationResult.TYPE_LEGACY_TEXT).also {
                it.text = messageWithEmojis
            }
        } else if (session.segmentCount == 1) {
            val list = restoreEntities(content, session)
            TranslationResult(TranslationResult.TYPE_SINGLE_SEGMENT).also { translationResult ->
                translationResult.entities2 += TLRPC.TL_textWithEntities().also {
                    it.entities = list
                    it.text = content.toString()
                }
            }
        } else {
            TranslationResult(TranslationResult.TYPE_PARALLEL_TEXT).also { translationResult ->
                session.responseContents.forEach {
                    val contentBuilder = StringBuilder(it)
                    TLRPC.TL_textWithEntities().also { textWithEntities ->
                        textWithEntities.entities = restoreEntities(contentBuilder, session)
                        textWithEntities.text = contentBuilder.toString()
                    }.let(translationResult.entities2::add)
                }
            }
        }
    }

    /**
     * Walks placeholders in insertion order and searches only after the previous match. A
     * placeholder that is missing, or that the translation moved before the previous match, is
     * skipped. Example: with keys A then B and content "B x A", A is found at 4 and then B is
     * searched from after A's restored text, so B is not restored.
     */
    private fun restoreEntities(content: StringBuilder, session: TranslationSession): ArrayList<TLRPC.MessageEntity> {
        val list = ArrayList<TLRPC.MessageEntity>()
        var startPosition = 0
        session.entityMap.forEach { entityEntry ->
            val indexOf = content.indexOf(entityEntry.key, startPosition)
            if (indexOf == -1) return@forEach
            val text = entityEntry.value.first
            val entity = entityEntry.value.second
            content.replace(indexOf, indexOf + entityEntry.key.length, text)
            entity.offset = indexOf
            entity.length = text.length
            list.add(entity)
            // The next search starts after the restored text and not after the placeholder,
            // because the replacement has already shifted the later characters.
            startPosition = indexOf + text.length
        }
        return list
    }

    /**
     * Carries the built translation: text is used only by TYPE_LEGACY_TEXT, and entities2 only by
     * the other two types.
     */
    private class TranslationResult(val type: Int) {
        var text: CharSequence = ""

        val entities2 = ArrayList<TLRPC.TL_textWithEntities>()

        companion object {
            const val TYPE_LEGACY_TEXT = 0

            const val TYPE_SINGLE_SEGMENT = 1

            const val TYPE_PARALLEL_TEXT = 2
        }
    }

    /**
     * Only probe sessions use this check; it rejects results that came back empty for non-blank
     * source text.
     */
    private fun isResultValid(session: TranslationSession, result: TranslationResult): Boolean {
        return if (result.type == TranslationResult.TYPE_LEGACY_TEXT) {
            // A blank source is always valid, so an empty translation of empty text is not an
            // error.
            session.translateInfo.msgText.isBlank() || !result.text.isBlank()
        } else {
            val source = session.segments
            // The counts must match first, so a single segment needs exactly one entry and the
            // index-by-index check below cannot go out of range.
            if (source.size != result.entities2.size) return false
            source.indices.all { index ->
                val sourceText = source[index].text
                sourceText.isNullOrBlank() || !result.entities2[index].text.isNullOrBlank()
            }
        }
    }

    // Replaces the text of each kept entity with a hashed placeholder so the translator leaves it intact.
    private fun tagSegment(
        content: String,
        entities: ArrayList<TLRPC.MessageEntity>?,
        cloneEntities: Boolean = false,
        segment: Int? = null,
        session: TranslationSession
    ): String {
        if (entities == null) return content
        if (content.isEmpty()) return content
        val applicableEntities = entities.filter {
            it is TLRPC.TL_messageEntityBotCommand || it is TLRPC.TL_messageEntityHashtag || it is TLRPC.TL_messageEntityEmail || it is TLRPC.TL_messageEntityUrl || it is TLRPC.TL_messageEntityBankCard || it is TLRPC.TL_messageEntityPhone || it is TLRPC.TL_messageEntityTextUrl || it is TLRPC.TL_messageEntityMentionName || it is TLRPC.TL_inputMessageEntityMentionName || it is TLRPC.TL_messageEntityCode || it is TLRPC.TL_messageEntityPre || it is TLRPC.TL_messageEntityMention || it is TLRPC.TL_messageEntityCashtag
        }
        var position = 0
        // After sorting by offset, an entity is kept when its offset is at least the end of the
        // entity kept before it and it fits inside the content. Example: entities at 0
        // length 5 and at 3 length 4 keep only the first, because 3 < 5.
        val filteredEntities = applicableEntities.sortedWith(EntityOffsetComparator()).filter {
            if (it.offset >= position && it.offset >= 0 && it.offset + it.length <= content.length) {
                position = it.offset + it.length
                true
            } else false
        }.let {
            // Types missing from copyEntity are dropped here, but the filter above already admits
            // only the types it copies.
            if (cloneEntities) it.mapNotNull(::copyEntity) else it
        }

        val contentBuilder = StringBuilder()

        var offset = 0
        filteredEntities.forEachIndexed { index, entity ->
            if (offset < entity.offset) {
                contentBuilder.append(content.substring(offset, entity.offset))
                offset = entity.offset
            }
            val text = content.substring(entity.offset, entity.offset + entity.length)
            // The placeholder is "[" + the first 8 hex digits of the MD5 of the entity text + the
            // entity index + the optional segment index + "]". Example: entity 0 in segment 2
            // gives 8 hex digits followed by "02" in brackets.
            val sign = "[" + StringBuilder().append(MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }.take(8)).append(index).append(segment?:"").toString() + "]"
            contentBuilder.append(sign)
            // A later entity whose key equals an earlier one replaces its map entry.
            session.entityMap[sign] = Pair(text, entity)
            offset += entity.length
        }
        // Text after the last entity is appended unchanged; content with no kept entities comes
        // back as it was.
        if (offset < content.length) contentBuilder.append(content.substring(offset))
        return contentBuilder.toString()
    }

    /**
     * Sorts entities by ascending offset. Both arguments are cast to MessageEntity, so any other
     * type throws.
     */
    private class EntityOffsetComparator: Comparator<Any> {
        override fun compare(p0: Any?, p1: Any?): Int {
            return compareValues((p0 as TLRPC.MessageEntity).offset, (p1 as TLRPC.MessageEntity).offset)
        }
    }

    /**
     * Returns a fresh entity of the same type with its position, url, language, flags and
     * collapsed state copied, plus user_id for mention-name types. Any other type gives null.
     */
    private fun copyEntity(entity: TLRPC.MessageEntity): TLRPC.MessageEntity? {
        return when (entity) {
            is TLRPC.TL_messageEntityBotCommand -> TLRPC.TL_messageEntityBotCommand()
            is TLRPC.TL_messageEntityEmail -> TLRPC.TL_messageEntityEmail()
            is TLRPC.TL_messageEntityUrl -> TLRPC.TL_messageEntityUrl()
            is TLRPC.TL_messageEntityBankCard -> TLRPC.TL_messageEntityBankCard()
            is TLRPC.TL_messageEntityPhone -> TLRPC.TL_messageEntityPhone()
            is TLRPC.TL_messageEntityTextUrl -> TLRPC.TL_messageEntityTextUrl()
            is TLRPC.TL_messageEntityMentionName -> TLRPC.TL_messageEntityMentionName().also { it.user_id = entity.user_id }
            is TLRPC.TL_inputMessageEntityMentionName -> TLRPC.TL_inputMessageEntityMentionName().also { it.user_id = entity.user_id }
            is TLRPC.TL_messageEntityCode -> TLRPC.TL_messageEntityCode()
            is TLRPC.TL_messageEntityPre -> TLRPC.TL_messageEntityPre()
            is TLRPC.TL_messageEntityMention -> TLRPC.TL_messageEntityMention()
            is TLRPC.TL_messageEntityCashtag -> TLRPC.TL_messageEntityCashtag()
            is TLRPC.TL_messageEntityHashtag -> TLRPC.TL_messageEntityHashtag()
            else -> return null
        }.also {
            it.offset = entity.offset
            it.length = entity.length
            it.url = entity.url
            it.language = entity.language
            it.flags = entity.flags
            it.collapsed = entity.collapsed
        }
    }


    /**
     * Probe sessions delegate to handleStreamError, so the reason string and the log line below
     * apply only to plain sessions.
     */
    private fun failResponse(session: TranslationSession, reason: String) {
        val error = TranslationFailure("INVALID_AI_CONTENTS")
        if (session.attempt != null) {
            handleStreamError(session, error)
            return
        }
        // The terminal flag is set only when the session is current, so a stale session neither
        // logs nor closes here.
        if (generation.get() != session.generation || !session.terminal.compareAndSet(false, true)) return
        TLog.e("AiTranslator", "stage=response_contents reason=$reason expected=${session.segmentCount} received=${session.responseContents.size}")
        closeCall(session)
        AndroidUtilities.runOnUIThread {
            if (generation.get() == session.generation) listener?.onTranslateError(error)
        }
    }

    /**
     * The single failure path for probe sessions: it claims the terminal flag, updates the probe,
     * picks an error code and reports a SenderAiFailure on the UI thread. Calls without an
     * attempt, or made after the session ended, do nothing.
     */
    private fun handleStreamError(
        session: TranslationSession,
        exception: Throwable?,
        httpCode: Int? = null
    ) {
        val attempt = session.attempt ?: return
        if (generation.get() != session.generation || !session.terminal.compareAndSet(false, true)) return
        // The IOException wrapped by StreamIOException is what gets classified and reported.
        val cause = (exception as? StreamIOException)?.ioException ?: exception
        // The attempt is marked unreachable only when the request got as far as the interceptor
        // chain and the error is a transient network one; other failures leave the probe result as
        // it is.
        if (attempt.isCompleted && cause?.let(NetworkErrorClassifier::isTransientNetworkError) == true) {
            NetworkReachabilityProbe.completeAttempt(attempt, false)
        }
        // The code is taken from, in order: the explicit httpCode, the HTTP error of the stream,
        // then a recorded non-2xx status. A recorded 503 gives 503, while a recorded 200 gives
        // null.
        val errorCode = httpCode
            ?: (exception as? StreamHttpErrorException)?.code
            ?: attempt.statusCode?.takeIf { it !in 200..299 }
        // Logging is wrapped so that an exception while building the log text cannot stop the
        // error callback.
        try {
            TLog.w(
                "SenderAiTranslation",
                "stage=failed http_code=${(errorCode ?: 0)} reachable=${attempt.result} type=${
                    exception?.javaClass?.simpleName ?: "stream_error"
                }"
            )
        } catch (_: Exception) {
        }
        // The call is closed on the UI thread and only if the session is still current.
        AndroidUtilities.runOnUIThread {
            if (generation.get() == session.generation) {
                closeCall(session)
                listener?.onTranslateError(SenderAiFailure(errorCode, attempt, cause))
            }
        }
    }

    /**
     * Receives the stream callbacks for one session. Every outcome goes through failResponse,
     * handleStreamError or a guarded UI post.
     */
    private inner class StreamEventHandler(
        private val session: TranslationSession
    ) :OooO00o_2 {
        override fun OooO00o(identifier: String?) = Unit

        override fun OooO0O0(
            id:String?,
            dateNow: OooOO0O?,
        ) {
            // Events after a newer request or after the final outcome are ignored, including
            // queued chunks that arrive after an error.
            if (generation.get() != session.generation || session.terminal.get()) return
            TLog.d("jdoe","AiTranslator event=$id name=${dateNow?.OooO0OO()}")
            if (dateNow?.OooO0OO() == "message") {
                // "[DONE]" ends the stream: the collected chunks or segment contents become the
                // final result.
                if (dateNow.OooO0O0() == "[DONE]") {
                    val parallelResult = session.segmentCount > 1
                    val content = StringBuilder()
                    session.resultParts.forEach { content.append(it) }
                    try {
                        // In parallel mode a partial set of segment results is an error and is
                        // never shown.
                        if (parallelResult && session.responseContents.size != session.segmentCount) {
                            failResponse(session, "count_mismatch")
                            return
                        }
                        val length = if (parallelResult) {
                            session.responseContents.sumOf { it.length }
                        } else content.length
                        TLog.d("jdoe","AiTranslator EVENT_DONE resultLength=$length")
                        val translationResult = buildTextResult(content, session)
                        // Validation runs only for probe sessions; plain sessions accept even an
                        // empty result.
                        if (session.attempt != null && !isResultValid(session, translationResult)) {
                            handleStreamError(session, null)
                            return
                        }
                        // This compareAndSet makes success lose to any failure path that has
                        // already finished the session.
                        if (!session.terminal.compareAndSet(false, true)) return
                        AndroidUtilities.runOnUIThread {
                            if (generation.get() == session.generation) {
                                if (translationResult.type == TranslationResult.TYPE_LEGACY_TEXT) {
                                    listener?.onTranslated(translationResult.text, null)
                                } else {
                                    // Both segment result types go out as a translate result with
                                    // an empty text argument; the single-segment type carries only
                                    // its first entry.
                                    val translatedMessage = TLRPC.TL_messages_translateResult()
                                    if (translationResult.type == TranslationResult.TYPE_SINGLE_SEGMENT) {
                                        translatedMessage.result.add(translationResult.entities2[0])
                                    } else if (translationResult.type == TranslationResult.TYPE_PARALLEL_TEXT) {
                                        TLog.d("AiTranslator EVENT_DONE resultCount=${translationResult.entities2.size}")
                                        translatedMessage.result = translationResult.entities2
                                    }
                                    listener?.onTranslated("", translatedMessage)
                                }
                                // The language pair is reported only after a successful, current
                                // result. A fixed label is used when no translator is set.
                                val translator = session.translateInfo.translator
                                TranslateReporter.collectLanguagePair(
                                    session.translateInfo.toLang,
                                    session.translateInfo.detectedLanguage,
                                    if (translator == null) "GOOGLE" else translator.display ?: ""
                                )
                            }
                        }
                    } catch (exception: Throwable) {
                        if (session.attempt != null) {
                            handleStreamError(session, exception)
                            return
                        }
                        AndroidUtilities.runOnUIThread {
                            if (generation.get() == session.generation)
                                listener?.onTranslateError(java.lang.Exception(exception.message))
                        }
                    }
                    // Runs after success and after a caught exception, so the call is closed once
                    // the terminal event has been handled.
                    closeCall(session)
                } else {
                    try {
                        // Chunk payloads are parsed as JSON; only the delta of the first choice is
                        // used.
                        val messageData = Gson().fromJson(dateNow.OooO0O0(), ChatGptMessageEventData::class.java)
                        messageData?.choices?.firstOrNull()?.let { data ->
                            data.delta?.let { delta ->
                                if (session.segmentCount > 1) {
                                    parseContents(session, delta.contents)
                                    return
                                }
                                // Empty content chunks are not stored, and resultParts is joined
                                // in arrival order at "[DONE]".
                                delta.content?.takeIf { it.isNotEmpty() }?.let(session.resultParts::add)
                            }
                        }
                    } catch (exception: com.google.gson.JsonSyntaxException) {
                        // Malformed chunks fail parallel requests and probe sessions, but plain
                        // single-text requests only log them and keep streaming.
                        if (session.segmentCount > 1) failResponse(session, "invalid_event")
                        else if (session.attempt != null) handleStreamError(session, exception)
                        else TLog.e(exception)
                    }
                }
            }else if(dateNow?.OooO0OO() == "info"){
                try{
                    // Info events carry the remaining and limit counts of the translation quota.
                    val infoData = Gson().fromJson(dateNow.OooO0O0(),ChatGptInfoEvent::class.java)
                    infoData?.let {
                        TLog.d("jdoe","AiTranslator infoEvent received")
                        val remain = it.remainCount
                        val limit = it.limitCount
                        // Quota values are written on the UI thread under a generation check,
                        // keyed by translator id (0 when unset) and translateMode.
                        AndroidUtilities.runOnUIThread {
                            if (generation.get() != session.generation) return@runOnUIThread
                            // The quota callback on translateInfo is used only by probe sessions.
                            if (session.attempt != null) {
                                session.translateInfo.onSenderAiQuota?.invoke(remain, limit)
                            }
                            remain?.let { remainCount ->
                                val userConfig = accountId?.let { id -> LanmerexUserConfig.forAccount(id) }
                                    ?: LanmerexUserConfig.getDefault()
                                userConfig.setTranslateRemain(
                                    session.translateInfo.translator?.id ?: 0,
                                    translateMode,
                                    remainCount
                                )
                            }
                            limit?.let { limitCount ->
                                val userConfig = accountId?.let { id -> LanmerexUserConfig.forAccount(id) }
                                    ?: LanmerexUserConfig.getDefault()
                                userConfig.setTranslateLimit(
                                    session.translateInfo.translator?.id ?: 0,
                                    translateMode,
                                    limitCount
                                )
                            }
                        }
                        // A negative remaining count ends the request with a limit error. This
                        // check runs right away on the callback thread and does not wait for the
                        // UI post above.
                        remain?.let { remainCount ->
                            if (remainCount < 0) {
                                if (session.attempt != null) {
                                    handleStreamError(session, MelroDexToLimitException())
                                } else {
                                    closeCall(session)
                                    AndroidUtilities.runOnUIThread {
                                        if (generation.get() == session.generation) {
                                            listener?.onTranslateError(MelroDexToLimitException())
                                        }
                                    }
                                }
                                return
                            }
                        }
                    }
                }catch (exception: com.google.gson.JsonSyntaxException){
                    if (session.attempt != null) handleStreamError(session, exception)
                    else TLog.e(exception)
                }
            }else if (dateNow?.OooO0OO() == "error") {
                try {
                    // Server error events end the request. Probe sessions pass err_code as the
                    // HTTP code, and plain sessions get a TranslationFailure built from err_code
                    // and the toast text.
                    val errorEvent = Gson().fromJson(dateNow.OooO0O0(), ErrorEvent::class.java)
                    if (session.attempt != null) {
                        handleStreamError(session, null, errorEvent.err_code)
                        return
                    }
                    closeCall(session)
                    AndroidUtilities.runOnUIThread {
                        if (generation.get() == session.generation) {
                            listener?.onTranslateError(
                                TranslationFailure(
                                    "${errorEvent.err_code} ${errorEvent.toast}",
                                    errorEvent.err_code
                                )
                            )
                        }
                    }
                } catch (exception: com.google.gson.JsonSyntaxException) {
                    if (session.attempt != null) {
                        handleStreamError(session, exception)
                    } else {
                        TLog.e(exception)
                    }
                }
            }
        }

        /**
         * For probe sessions a close always goes to handleStreamError, which does nothing once a
         * result has claimed the terminal flag.
         */
        override fun OooO0OO() {
            if (session.attempt != null) {
                handleStreamError(session, null)
                return
            }
            // A plain parallel request whose call is still set was closed before "[DONE]". After
            // closeCall, session.call is null, so a normal end reports nothing.
            if (session.segmentCount > 1 && session.call != null) failResponse(session, "stream_closed")
        }

        /**
         * Already-finished sessions ignore errors, including those raised by their own close.
         */
        override fun onError(p0: Throwable?) {
            if (session.terminal.get()) return
            if (session.attempt != null) {
                // Errors caused by a close from this side are not reported for probe sessions,
                // because every such close follows an outcome that was already handled.
                if (p0 !is StreamClosedByCallerException) handleStreamError(session, p0)
                return
            }
            if (generation.get() != session.generation) return
            // A server close while a parallel request still holds its call means segments are
            // missing, so it fails with stream_closed.
            val serverClosed = p0 is StreamClosedByServerException
            if (serverClosed && session.segmentCount > 1 && session.call != null) {
                failResponse(session, "stream_closed")
                return
            }
            closeCall(session)
            TLog.d("jdoe","AiTranslator ai stream error=${p0?.javaClass?.simpleName}")
            // Closes started by either side are silent for plain requests; only other errors reach
            // the listener.
            if (serverClosed || p0 is StreamClosedByCallerException) return
            AndroidUtilities.runOnUIThread {
                if (generation.get() == session.generation) {
                    listener?.onTranslateError(p0)
                }
            }
        }

        override fun onOpen() = Unit
    }

    private fun createStreamListener(session: TranslationSession): OooO00o_2 =
        StreamEventHandler(session)

    /**
     * Marks the attempt as having reached the interceptor chain before the request proceeds;
     * handleStreamError uses this before marking an attempt unreachable.
     */
    private class NoCacheInterceptor(private val attempt: NetworkReachabilityProbe.ProbeAttempt) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            attempt.isCompleted = true
            return chain.proceed(chain.request())
        }
    }

    /**
     * Runs only when a response comes back: it records its status code and marks the attempt
     * reachable. If proceed throws, neither step happens.
     */
    private class ResponseInterceptor(private val attempt: NetworkReachabilityProbe.ProbeAttempt) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request()).also {
            attempt.statusCode = it.code
            NetworkReachabilityProbe.completeAttempt(attempt, true)
        }
    }

    /**
     * A client built from the shared one with newBuilder, so it reuses the shared setup while
     * adding this attempt's interceptors.
     */
    private fun createStreamClient(attempt: NetworkReachabilityProbe.ProbeAttempt): OkHttpClient =
        client.newBuilder()
            .o000oOoO(false)
            .apply {
                // Inserted first, so the request carries the attempt as a tag before any other
                // interceptor sees it.
                OoooO0O().add(0, Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder().tag(
                            NetworkReachabilityProbe.ProbeAttempt::class.java,
                            attempt
                        ).build()
                    )
                })
            }
            .OooO00o(NoCacheInterceptor(attempt))
            .OooO0O0(ResponseInterceptor(attempt))
            .build()

    /**
     * Builds the shared client with three 30-second settings, an HTTP event listener and every
     * interceptor of the app-wide ApiClient client, in the same order.
     */
    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .OooO0o(30, TimeUnit.SECONDS)
            .OoooOO0(30, TimeUnit.SECONDS)
            .OoooOOo(30, TimeUnit.SECONDS)
            .OooOO0O(HttpEventListener.create())
        (ApiClient.getClient().OooOo0o() as List<Interceptor>).forEach(builder::OooO00o)
        // Hostnames are resolved by the app's DNS resolver when it returns a list, and by the
        // system resolver when there is no resolver or it returns null.
        return builder.dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                val list = ApiClient.getDnsResolver()?.lookup(hostname)
                return list ?: Dns.SYSTEM.lookup(hostname)
            }
        }).build()
    }

    companion object {
    }

}
