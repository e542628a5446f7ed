/*
 * Translates message text through a server endpoint that streams its answer as server-sent events,
 * and hands the result to a TranslateCallback on the UI thread. Before sending,
 * buildRequestContent and protectEntities swap selected message entities (links, mentions, code
 * and similar) for bracketed hash placeholders recorded in the session's entityMap. After the
 * stream ends, parseResult and restoreEntities put the original text back and recompute entity
 * offsets. Each request runs as a TranslationSession stamped with a generation number, and every
 * callback checks it against generationCounter so results from a cancelled or replaced request are
 * dropped. activeRequest, guarded by lock, holds the one stream that cancelActiveRequest or
 * closeSession may close, and setCallback should come before setListener so callbacks have a
 * receiver.
 */
package app.melrodex

import android.text.Spannable
import android.text.SpannableString
import app.analytics.TranslationEventLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.launchdarkly.eventsource.StreamClosedByCallerException
import com.launchdarkly.eventsource.StreamClosedByServerException
import com.lanmerex.config.UserConfig
import com.lanmerex.config.data.SupportTranslator
import com.lanmerex.gpt.MelroDexToLimitException
import com.lanmerex.gpt.ChatGptInfoEvent
import com.lanmerex.gpt.ChatGptMessageEventData
import com.lanmerex.gpt.Choice
import com.lanmerex.gpt.ErrorEvent
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import network.HttpClientSupport
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import server.ServerUrls
import sse.EventStream
import sse.HttpRequestBuilder
import sse.MessageEvent
import stream.StreamHandler
import stream.StreamSource
import translate2.TranslateCallback
import translate2.TranslateRequest
import translate2.TranslateRequester
import java.net.InetAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Comparator
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements TranslateRequester. path is appended to the server base URL to form the endpoint, and
 * accountId selects whose quota counters are updated when an info event arrives.
 */
class AiTranslator(private val path: String, val accountId: Int) : TranslateRequester {

    // Incremented on every new request or cancel; callbacks of older generations are ignored
    private val generationCounter = AtomicLong()
    /**
     * Written by the worker coroutine and cleared by cancel paths on other threads; reads and
     * writes that must agree with each other go through lock.
     */
    @Volatile
    private var activeRequest: StreamSource? = null
    /**
     * Read on the UI thread inside posted runnables; when it is null, results and errors are
     * silently discarded.
     */
    @Volatile
    private var translateListener: TranslateCallback? = null
    /**
     * Guards activeRequest and session.call so that taking and clearing a stream is one step,
     * letting exactly one caller close it.
     */
    private val lock = Any()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later requests can still
     * run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Built on the first buildCall and then reused by this instance; each AiTranslator builds its
     * own client.
     */
    private val httpClient: OkHttpClient by lazy { createHttpClient() }
    /**
     * Resolved once on first use, so a later change to ServerUrls.baseUrl does not reach an
     * instance that has already sent a request.
     */
    private val endpoint: URI by lazy { URI.create(apiBaseUrl  + path) }

    companion object {
        /**
         * Sets 30-second connect, read and write timeouts, passes HttpClientSupport.create() to
         * the builder, appends every interceptor from ServerUrls.clientConfig in list order, and
         * routes name resolution through DnsDelegate.
         */
        private fun createHttpClient(): OkHttpClient {
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).OooOO0(HttpClientSupport.create())
            ServerUrls.clientConfig.interceptors.forEach { interceptor ->
                clientBuilder.addInterceptor(interceptor)
            }
            clientBuilder.dns(DnsDelegate())
            return clientBuilder.build()
        }
    }

    /**
     * Asks ServerUrls.customDns on each lookup, so a resolver set after the client is built still
     * takes effect; when it is null the system resolver is used.
     */
    private class DnsDelegate : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val customDns = ServerUrls.customDns
            return customDns?.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
        }
    }

    /**
     * Read through a getter, but only the first read matters because endpoint caches the URI.
     */
    private val apiBaseUrl
        get() = ServerUrls.baseUrl

    /**
     * The status value is not used. Any call starts a new generation, which invalidates callbacks
     * already queued for the current session, and then closes the live stream.
     */
    override fun setStatus(status: Int) {
        generationCounter.incrementAndGet()
        cancelActiveRequest()
    }

    /**
     * Starts a translation. The generation is incremented first so any earlier session is stale
     * before its stream is closed, and its late events are ignored rather than delivered.
     */
    override fun setListener(translateInfo: TranslateRequest) {
        val session = TranslationSession(
            generation = generationCounter.incrementAndGet(),
            translateInfo = translateInfo
        )
        cancelActiveRequest()

        // Building the request hashes entities and serialises JSON, so it runs on the IO
        // dispatcher rather than the caller's thread.
        scope.launch {
            // Another request or a cancel may have happened between launch and run, so bail out
            // before doing any work.
            if (generationCounter.get() != session.generation) return@launch
            // A failure while building, for example from entity handling or JSON, is reported as a
            // translate error, but only if this session is still current.
            val call = try {
                buildCall(session)
            } catch (t: Throwable) {
                AndroidUtilities.runOnUIThread {
                    if (generationCounter.get() == session.generation) {
                        translateListener?.onTranslateError(t)
                    }
                }
                return@launch
            }
            session.call = call
            // Registration and the staleness check share the lock with cancelActiveRequest. A
            // canceller bumps the generation before taking the lock, so either this check sees the
            // new generation and closes the stream here, or the stream is registered first and the
            // canceller's cancelActiveRequest closes it.
            synchronized(lock) {
                if (generationCounter.get() != session.generation) {
                    call.close()
                    return@launch
                }
                activeRequest = call
            }
            // Re-checked after leaving the lock so onTranslateStart is not posted for a session
            // cancelled in the meantime.
            if (generationCounter.get() != session.generation) {
                return@launch
            }
            AndroidUtilities.runOnUIThread {
                if (generationCounter.get() == session.generation) {
                    translateListener?.onTranslateStart()
                }
            }

            // Errors thrown by start are reported only for the current session. A stale session
            // just closes its own stream without touching activeRequest, which may now belong to a
            // newer request.
            try {
                call.start()
            } catch (t: Throwable) {
                if (generationCounter.get() == session.generation) {
                    cancelActiveRequest()
                    AndroidUtilities.runOnUIThread {
                        if (generationCounter.get() == session.generation) {
                            translateListener?.onTranslateError(t)
                        }
                    }
                } else {
                    call.close()
                }
            }
        }
    }

    /**
     * Swaps activeRequest to null under the lock and closes outside it, so close never runs while
     * holding the lock and a second caller finds nothing to close.
     */
    fun cancelActiveRequest() {
        val call: StreamSource?
        synchronized(lock) {
            call = activeRequest
            activeRequest = null
        }
        call?.close()
    }

    override fun setCallback(translateListener: TranslateCallback) {
        this.translateListener = translateListener
    }

    /**
     * Clears the listener before cancelling so no queued UI callback can reach the old listener; a
     * listener must be set again before the next request.
     */
    fun reset() {
        translateListener = null
        setStatus(0)
    }

    /**
     * Unlike cancelActiveRequest, clears activeRequest only if it still is this session's stream,
     * so ending an old session cannot close a newer one. session.call is nulled so a repeated call
     * closes nothing.
     */
    private fun closeSession(session: TranslationSession) {
        val call: StreamSource?
        synchronized(lock) {
            call = session.call
            if (activeRequest === call) activeRequest = null
            session.call = null
        }
        call?.close()
    }

    /**
     * Wraps the JSON request in a POST to endpoint and returns an unstarted StreamSource whose
     * events go to a handler bound to this session; buildRequestJson also fills the session's
     * entityMap as a side effect.
     */
    private fun buildCall(session: TranslationSession): StreamSource {
        val requestBody = buildRequestJson(session).toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
        val requestBuilder = HttpRequestBuilder.url(endpoint)
            .client(httpClient)
            .method("POST", requestBody)
        val req = EventStream.RequestAdapter(requestBuilder)
        return StreamSource.Builder(createStreamListener(session), req).build()
    }

    /**
     * Orders entities by ascending offset; Kotlin's sortedWith is stable, so entities sharing an
     * offset keep their original order.
     */
    class EntityOffsetComparator : Comparator<TLRPC.MessageEntity> {
        override fun compare(o1: TLRPC.MessageEntity, o2: TLRPC.MessageEntity): Int {
            return o1.offset.compareTo(o2.offset)
        }
    }

    /**
     * Makes a fresh entity of the same concrete type for the thirteen kinds protectEntities keeps,
     * copying position, url, language, flags and collapsed, plus user_id for the two mention-name
     * kinds. Any other kind gives null. Cloning matters because restoreEntities writes a new
     * offset and length into the stored entity.
     */
    private fun copyEntity(entity: TLRPC.MessageEntity): TLRPC.MessageEntity? {
        val result: TLRPC.MessageEntity
        when (entity) {
            is TLRPC.TL_messageEntityBotCommand -> {
                result = TLRPC.TL_messageEntityBotCommand()
            }
            is TLRPC.TL_messageEntityEmail -> {
                result = TLRPC.TL_messageEntityEmail()
            }
            is TLRPC.TL_messageEntityUrl -> {
                result = TLRPC.TL_messageEntityUrl()
            }
            is TLRPC.TL_messageEntityBankCard -> {
                result = TLRPC.TL_messageEntityBankCard()
            }
            is TLRPC.TL_messageEntityPhone -> {
                result = TLRPC.TL_messageEntityPhone()
            }
            is TLRPC.TL_messageEntityTextUrl -> {
                result = TLRPC.TL_messageEntityTextUrl()
            }
            is TLRPC.TL_messageEntityMentionName -> {
                result = TLRPC.TL_messageEntityMentionName()
                result.user_id = entity.user_id
            }
            is TLRPC.TL_inputMessageEntityMentionName -> {
                result = TLRPC.TL_inputMessageEntityMentionName()
                result.user_id = entity.user_id
            }
            is TLRPC.TL_messageEntityCode -> {
                result = TLRPC.TL_messageEntityCode()
            }
            is TLRPC.TL_messageEntityPre -> {
                result = TLRPC.TL_messageEntityPre()
            }
            is TLRPC.TL_messageEntityMention -> {
                result = TLRPC.TL_messageEntityMention()
            }
            is TLRPC.TL_messageEntityCashtag -> {
                result = TLRPC.TL_messageEntityCashtag()
            }
            is TLRPC.TL_messageEntityHashtag -> {
                result = TLRPC.TL_messageEntityHashtag()
            }
            else -> return null
        }
        result.offset = entity.offset
        result.length = entity.length
        result.url = entity.url
        result.language = entity.language
        result.flags = entity.flags
        result.collapsed = entity.collapsed
        return result
    }

    /**
     * Calls buildRequestContent first because it fills session.entityMap, whose keys in insertion
     * order become keyList. A missing translator sends id 0.
     */
    private fun buildRequestJson(session: TranslationSession): JSONObject {
        val translateInfo = session.translateInfo
        val content = buildRequestContent(session)
        // The segment count logs 1 when there is no translateText, which is the plain messageText
        // case.
        TLog.d("AiTranslator request prepared segments=${translateInfo.translateText?.text?.size ?: 1}")
        val keyArray = JSONArray()
        session.entityMap.keys.forEach { keyArray.put(it) }
        return JSONObject().apply {
            put("id", translateInfo.translator?.id ?: 0)
            put("content", content)
            put("targetLanguage", translateInfo.targetLanguage)
            put("keyList", keyArray)
        }
    }

    /**
     * The handler ignores events once its session's generation is no longer current, so only the
     * newest request can change state or reach the listener.
     */
    private fun createStreamListener(session: TranslationSession): StreamHandler {
        return object : StreamHandler {
            override fun onOpen() = Unit

            override fun onMessage(eventName: String?, event: MessageEvent?) {
                if (generationCounter.get() != session.generation) return
                TLog.d("dev", "AiTranslator event=${eventName} name=${event?.type}")
                if (event?.type == "message") {
                    // "[DONE]" ends the answer: the accumulated deltas are joined in arrival order
                    // and parsed. Any other message data is treated as one streamed chunk.
                    if (event.data == "[DONE]") {
                        val sb = StringBuilder().apply {
                            session.resultParts.forEach { append(it) }
                        }
                        try {
                            TLog.d("dev", "AiTranslator EVENT_DONE resultLength=${sb.length}")
                            // parseResult may throw, for instance when the segment count in the
                            // JSON answer differs. The throwable's message is then forwarded as a
                            // new Exception on the UI thread.
                            val result = parseResult(sb, session)
                            AndroidUtilities.runOnUIThread {
                                if (generationCounter.get() != session.generation) {
                                    return@runOnUIThread
                                }
                                var result1: TLRPC.TL_messages_translateResult? = null
                                // resultType 0 delivers a styled CharSequence. Types 1 and 2 wrap
                                // TL_textWithEntities parts in a TL_messages_translateResult and
                                // pass an empty string as the text.
                                if (result.resultType == 0) {
                                    translateListener?.onTranslateResult(result.text, null)
                                } else {
                                    result1 = TLRPC.TL_messages_translateResult()
                                    if (result.resultType == 1) {
                                        result1.result.add(result.parts[0])
                                    } else if (result.resultType == 2) {
                                        TLog.d("AiTranslator EVENT_DONE resultCount=${result.parts.size}")
                                        result1.result = result.parts
                                    }
                                    translateListener?.onTranslateResult("", result1)
                                }
                                // Reported only when parsing succeeded and the session is still
                                // current. A null translator reports the name GOOGLE; otherwise
                                // its display value or an empty string is used.
                                TranslationEventLogger.reportTranslation(
                                    session.translateInfo.targetLanguage,
                                    session.translateInfo.sourceLanguage,
                                    if (session.translateInfo.translator == null) "GOOGLE" else session.translateInfo.translator?.display ?: ""
                                )
                            }
                        } catch (e: Throwable) {
                            AndroidUtilities.runOnUIThread {
                                if (generationCounter.get() == session.generation) {
                                    translateListener?.onTranslateError(java.lang.Exception(e.message))
                                }
                            }
                        }
                        // Runs whether parsing succeeded or failed, so the stream is closed once
                        // the final event has been handled.
                        closeSession(session)
                    } else {
                        val data = event.data
                        try {
                            // Each chunk is parsed as ChatGptMessageEventData. Only the first
                            // choice's delta content is kept, and empty deltas are skipped.
                            // Malformed chunks are logged and dropped, so the final text simply
                            // lacks them.
                            val chatGptMessageEventData = Gson().fromJson(data, ChatGptMessageEventData::class.java)
                            if (chatGptMessageEventData.choices.isNotEmpty() && !chatGptMessageEventData.choices[0].delta.content.isNullOrEmpty()) {
                                session.resultParts.add(chatGptMessageEventData.choices[0].delta.content)
                            }
                        } catch (error: JsonSyntaxException) {
                            TLog.e(error)
                        }
                    }
                } else if (event?.type == "info") {
                    try {
                        // Info events carry quota numbers for the chosen translator; they are
                        // stored per translator id and accountId on the UI thread.
                        val chatGptInfoEvent = Gson().fromJson(event.data, ChatGptInfoEvent::class.java)
                        TLog.d("dev", "AiTranslator infoEvent received")
                        val remainCount = chatGptInfoEvent.remainCount
                        val limitCount = chatGptInfoEvent.limitCount
                        AndroidUtilities.runOnUIThread {
                            if (generationCounter.get() != session.generation) return@runOnUIThread
                            UserConfig.getInstance().setCorrectRemain(session.translateInfo.translator?.id ?: 0, accountId, remainCount)
                            UserConfig.getInstance().setCorrectLimit(session.translateInfo.translator?.id ?: 0, accountId, limitCount)
                        }
                        // A negative remainCount means the quota is exhausted, so the stream is
                        // closed and the listener gets MelroDexToLimitException. A remainCount of
                        // zero does not stop the stream.
                        if (remainCount < 0) {
                            closeSession(session)
                            AndroidUtilities.runOnUIThread {
                                if (generationCounter.get() == session.generation) {
                                    translateListener?.onTranslateError(MelroDexToLimitException())
                                }
                            }
                        }
                    } catch (e: JsonSyntaxException) {
                        TLog.e(e)
                    }
                } else if (event?.type == "error") {
                    try {
                        // Parsing comes before closeSession, so an error event whose data is not
                        // valid JSON is only logged and the stream is left open.
                        val errorEvent = Gson().fromJson(event.data, ErrorEvent::class.java)
                        closeSession(session)
                        AndroidUtilities.runOnUIThread {
                            if (generationCounter.get() == session.generation) {
                                translateListener?.onTranslateError(Exception("${errorEvent.err_code} ${errorEvent.toast}"))
                            }
                        }
                    } catch (e: JsonSyntaxException) {
                        TLog.e(e)
                    }
                }
            }

            override fun onComment(comment: String?) = Unit

            override fun onClosed() = Unit

            /**
             * Stale sessions are ignored. For the current one the stream is always closed, but
             * closures by server or caller end silently without an error callback; any other
             * throwable, possibly null, goes to onTranslateError.
             */
            override fun onError(throwable: Throwable?) {
                if (generationCounter.get() != session.generation) return
                closeSession(session)
                TLog.d("dev", "AiTranslator ai stream error=${throwable?.javaClass?.simpleName}")
                if (throwable is StreamClosedByServerException || throwable is StreamClosedByCallerException) {
                    return
                }
                AndroidUtilities.runOnUIThread {
                    if (generationCounter.get() == session.generation) {
                        translateListener?.onTranslateError(throwable)
                    }
                }
            }
        }
    }

    // Replaces protected entities with hashed placeholders so the translator leaves them untouched
    private fun protectEntities(
        input: String,
        entities: ArrayList<TLRPC.MessageEntity>?,
        needClone: Boolean,
        index: Int?,
        session: TranslationSession
    ): String {
        var input = input
        // Null entities or empty text return the input untouched and add nothing to entityMap.
        if (entities == null || input.isEmpty()) {
            return input
        }
        var offset = 0
        var iterator = 0
        // Keeps only the listed entity kinds, which are the same set copyEntity handles, and sorts
        // them by offset.
        val filtered = entities.filter {
            when (it) {
                is TLRPC.TL_messageEntityBotCommand,
                is TLRPC.TL_messageEntityHashtag,
                is TLRPC.TL_messageEntityEmail,
                is TLRPC.TL_messageEntityUrl,
                is TLRPC.TL_messageEntityBankCard,
                is TLRPC.TL_messageEntityPhone,
                is TLRPC.TL_messageEntityTextUrl,
                is TLRPC.TL_messageEntityMentionName,
                is TLRPC.TL_inputMessageEntityMentionName,
                is TLRPC.TL_messageEntityCode,
                is TLRPC.TL_messageEntityPre,
                is TLRPC.TL_messageEntityMention,
                is TLRPC.TL_messageEntityCashtag -> {
                    true
                }
                else -> {
                    false
                }
            }
        }.sortedWith(EntityOffsetComparator())
        var entityCache = ArrayList<TLRPC.MessageEntity>()
        // Drops entities that overlap one already kept or fall outside the text. For example, in
        // an 11-character string, entities at (0,5), (3,4) and (6,5) keep the first and skip the
        // second because 3 is below the running end 5. The third is kept because 6+5 equals 11.
        filtered.forEach {
            if (it.offset < offset || it.offset < 0 || it.offset + it.length > input.length) {
                return@forEach
            }
            offset = it.offset + it.length
            entityCache.add(it)
        }
        var temp: TLRPC.MessageEntity?
        if (needClone) {
            // Copies are stored in entityMap instead of the caller's entities, so restoreEntities
            // can rewrite their offsets without changing the request's TL objects.
            val temp2 = ArrayList<TLRPC.MessageEntity>(entityCache.size)
            entityCache.forEach {
                temp = copyEntity(it)
                temp?.let { it1 ->
                    temp2.add(it1)
                }
            }
            entityCache = temp2
        }
        offset = 0
        val builder = StringBuilder()
        entityCache.forEach {
            // Text between kept entities is copied unchanged; each entity's own text is then
            // replaced by its placeholder.
            if (offset < it.offset) {
                val temp = input.substring(offset, it.offset)
                offset += temp.length
                builder.append(temp)
            }
            var key = input.substring(it.offset, it.offset + it.length)
            // A placeholder is the first 8 hex digits of the MD5 of the entity text, then the
            // per-call counter, then the segment index if given, all in square brackets. For
            // example, [<8 hex digits>2] marks the third entity of single text, and [<8 hex
            // digits>21] marks the same entity in segment 1. The counter keeps equal texts apart
            // within a call, and the index keeps segments apart.
            key = "[${MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8)).joinToString(""){ String.format("%02x", it) }.take(8) + iterator}${index ?: ""}]"
            iterator++
            builder.append(key)
            // Maps the placeholder to the original text and the entity object, in insertion order,
            // which restoreEntities relies on.
            session.entityMap[key] = Pair(input.substring(it.offset, it.offset + it.length), it)
            offset += it.length
        }
        if (offset < input.length) {
            builder.append(input.substring(offset))
        }
        input = builder.toString()
        return input
    }

    /**
     * Chooses the result shape to mirror buildRequestContent. No segments gives type 0 with a
     * Spannable, one segment gives type 1 with one part, and several give type 2 from the answer's
     * JSON data array, one part per segment.
     */
    private fun parseResult(sb: StringBuilder, session: TranslationSession): TranslateResult {
        val translateInfo = session.translateInfo
        val translateText = translateInfo.translateText
        val result: TranslateResult
        var textWithEntities: TLRPC.TL_textWithEntities
        if (translateText == null || translateText.text.isEmpty()) {
            val entities = restoreEntities(sb, session)
            val spannable: SpannableString = SpannableString(sb)
            // Entities are applied as spans before animated emoji replacement, which also uses
            // them together with the chat text paint's font metrics.
            MessageObject.addEntitiesToText(spannable, entities, true, true, false, true)
            val text: Spannable = MessageObject.replaceAnimatedEmoji(spannable, entities, Theme.chat_msgTextPaint.fontMetricsInt)
            result = TranslateResult(0)
            result.text = text
        } else {
            if (translateText.text.size == 1) {
                val entities = restoreEntities(sb, session)
                result = TranslateResult(1)
                textWithEntities = TLRPC.TL_textWithEntities()
                textWithEntities.text = sb.toString()
                textWithEntities.entities = entities
                result.parts.add(textWithEntities)
            } else {
                // The multi-segment answer must be a JSON object with a data array; a missing key
                // or invalid JSON throws JSONException, which the DONE handler catches.
                val data = JSONObject(sb.toString()).getJSONArray("data")
                // Segment counts must match so each part lines up with its request segment.
                if (data.length() != translateText.text.size) {
                    throw RuntimeException("we need ${translateText.text.size}, but only ${data.length()}")
                } else {
                    result = TranslateResult(2)
                    var b: StringBuilder
                    (0 until data.length()).forEach {
                        b = StringBuilder(data.getString(it))
                        textWithEntities = TLRPC.TL_textWithEntities()
                        // Each segment is restored against the whole entityMap; placeholders from
                        // other segments are simply not found in it.
                        textWithEntities.entities = restoreEntities(b, session)
                        textWithEntities.text = b.toString()
                        result.parts.add(textWithEntities)
                    }
                }
            }
        }
        return result;
    }

    /**
     * resultType is 0, 1 or 2 as set by parseResult; type 0 fills text, and the others fill parts.
     */
    class TranslateResult(val resultType: Int) {
        var text: CharSequence = ""
        val parts = ArrayList<TLRPC.TL_textWithEntities>()

    }

    // Swaps the placeholders back to the original text and recomputes the entity offsets
    private fun restoreEntities(sb: StringBuilder, session: TranslationSession): ArrayList<TLRPC.MessageEntity> {
        // start moves forward after each replacement, so placeholders are matched in entityMap
        // order and each search begins after the previously restored text.
        var start = 0
        val result = java.util.ArrayList<TLRPC.MessageEntity>()
        var count: Pair<String, TLRPC.MessageEntity>
        var i:Int
        session.entityMap.forEach {
            // For example, with entityMap keys A then B and the answer "x B y A", A is found at 6
            // and start moves past its restored text. B lies earlier, so it is no longer found and
            // its entity is left out of the result.
            i = sb.indexOf(it.key, start)
            if (i != -1) {
                count = it.value
                val replaceText = count.first
                val entity = count.second
                sb.replace(i, i + it.key.length, replaceText)
                // The offset is taken from the string after earlier replacements, so it refers to
                // the final text; the stored entity is mutated and returned.
                entity.offset = i
                entity.length = replaceText.length
                result.add(entity)
                start = i + replaceText.length
            }
        }
        return result
    }

    /**
     * Builds the text sent to the server in one of three shapes and fills entityMap along the way.
     */
    private fun buildRequestContent(session: TranslationSession): String {
        val translateInfo = session.translateInfo
        val translateText = translateInfo.translateText
        if (translateText == null || translateText.text.isEmpty()) {
            // getEntities strips the markdown markers it reads into message[0], and the entity
            // offsets refer to that stripped text.
            val message = arrayOf(translateInfo.messageText)
            val entities = MediaDataController.getInstance(org.telegram.messenger.UserConfig.selectedAccount).getEntities(message, true)
            return protectEntities(message[0].toString(), entities, needClone = false, null, session)
        } else {
            // A single segment is sent as its plain text with placeholders and no index suffix.
            if (translateText.text.size == 1) {
                val textWithEntities = translateText.text[0]
                val text = textWithEntities.text
                val entities = textWithEntities.entities
                return protectEntities(text, entities, needClone = true, null, session)
            } else {
                // Several segments are sent as a JSON object {"data": [...]}, with one protected
                // string per segment and the segment index appended to each placeholder.
                val builder = JSONObject()
                val array = org.json.JSONArray()
                var text: String?
                translateText.text.forEachIndexed { index, it ->
                    text = it.text
                    val entities = it.entities
                    array.put(protectEntities(text ?: "", entities, needClone = true, index, session))
                }
                builder.put("data", array)
                return builder.toString()
            }
        }
    }

    /**
     * Holds per-request state: the generation it belongs to, the request, the streamed chunks and
     * the placeholder map. Each setListener call builds a new one, so nothing carries over between
     * requests.
     */
    private data class TranslationSession(
        val generation: Long,
        val translateInfo: TranslateRequest,
        val resultParts: MutableList<CharSequence> = mutableListOf(),
        val entityMap: LinkedHashMap<String, Pair<String, TLRPC.MessageEntity>> = linkedMapOf()
    ) {
        /**
         * Set by the worker coroutine and cleared under lock by closeSession; it is volatile so
         * other threads see the stored stream.
         */
        @Volatile
        var call: StreamSource? = null
    }
}
