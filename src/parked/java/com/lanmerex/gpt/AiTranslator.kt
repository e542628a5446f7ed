/*
 * Translates a chat message through a server-sent-events stream from an AI endpoint while keeping
 * its formatting entities. Before the request is sent, each entity's text is swapped for a short
 * hashed placeholder, and the placeholder list travels with the request. Streamed text chunks are
 * collected, and on the "[DONE]" event the placeholders are swapped back and the entities
 * re-applied to build a spannable result. Per-translation state (placeholder map, collected
 * chunks, current stream, request info) lives in fields shared by the event handler and the
 * request builders, so doSingleTranslate resets it before opening a new stream.
 */
package com.lanmerex.gpt

import android.text.SpannableString
import com.google.android.exoplayer2.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.launchdarkly.eventsource.ConnectStrategy
import com.launchdarkly.eventsource.EventSource
import com.launchdarkly.eventsource.MessageEvent
import com.launchdarkly.eventsource.StreamClosedByCallerException
import com.launchdarkly.eventsource.StreamClosedByServerException
import com.launchdarkly.eventsource.background.BackgroundEventHandler
import com.launchdarkly.eventsource.background.BackgroundEventSource
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.TmExtApp.network.listener.HttpEventListener
import com.lanmerex.config.UserConfig
import com.lanmerex.pretrasnlate.TranslateInfo
import com.lanmerex.pretrasnlate.TranslateListener
import com.lanmerex.pretrasnlate.TranslateStrategy
import java.net.InetAddress
import java.net.URI
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC.MessageEntity
import org.telegram.ui.ActionBar.Theme

class AiTranslator : TranslateStrategy {
    companion object {
        /**
         * Built once, when the companion is initialised, from NexusHttpEngine.mDefaultHost, so a
         * later change to that host is not seen here.
         */
        val translateSsmUrl = NexusHttpEngine.mDefaultHost+ "/ai/translate"
    }

    private val streamUri: URI by lazy {
        URI.create(translateSsmUrl)
    }

    /**
     * A separate client with 30-second timeouts that copies every interceptor of
     * NexusHttpEngine.okhttpClient, so streaming requests pass through the same interceptor chain
     * as other calls.
     */
    private val okhttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30,TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .writeTimeout(30,TimeUnit.SECONDS)
            .eventListenerFactory(HttpEventListener.factory)
            .apply {
                NexusHttpEngine.okhttpClient.interceptors.forEach {
                    addInterceptor(it)
                }
            }.dns(object:Dns{
                // Uses NexusHttpEngine.dns when it is set and falls back to the system resolver
                // otherwise.
                override fun lookup(hostname :String): List<InetAddress> {
                    return NexusHttpEngine.dns?.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
                }
            }).build()
    }

    /**
     * One handler shared by every stream; createEventSource wraps it so that only the current
     * stream reaches it. BackgroundEventSource calls it off the UI thread, which is why listener
     * calls are posted with runOnUIThread.
     */
    private val sseCallback = object :BackgroundEventHandler{
        override fun onOpen() {
            Log.d("myl", "AiTranslator event: onOpen")
        }

        override fun onClosed() {
            Log.d("myl", "AiTranslator event: onClosed")
            stopSsm()
        }

        override fun onMessage(event: String?, messageEvent: MessageEvent?) {
            Log.d("myl", "AiTranslator event:${event} messageEvent:${messageEvent}")
            // Events are dispatched by name, and names other than these three are ignored.
            when(messageEvent?.eventName){
                "message"->{
                    val data = messageEvent.data
                    when (data){
                        "[DONE]"->{
                            // Chunks are joined in arrival order to form the raw reply, which
                            // still holds placeholders.
                            val buildString = StringBuilder().apply {
                                translateResultList.forEach {
                                    append(it)
                                }
                            }
                            val realResult = getRealResult(buildString)
                            Log.d("myl", "AiTranslator EVENT_DONE realResult:$realResult")
                            AndroidUtilities.runOnUIThread {
                                translateListener?.translateFinished(realResult)
                            }
                            // The stream is closed once the result has been posted, so no further
                            // events are handled for this translation.
                            stopSsm()
                        }
                        else->{
                            try {
                                // Each payload is read as a chat-completion chunk, and only the
                                // first choice's delta text is kept. Empty deltas are skipped, and
                                // a malformed chunk is logged and dropped, so its text is missing
                                // from the final result.
                                val chatGptMessageEventData = Gson().fromJson(data, ChatGptMessageEventData::class.java)
                                val choices = chatGptMessageEventData.choices
                                if(!choices.isEmpty()){
                                    val curContent = choices[0].delta.content?:""
                                    if(!curContent.isNullOrEmpty()){
                                        translateResultList.add(curContent)
                                    }
                                }
                            }catch (e:JsonSyntaxException){
                                FileLog.e(e)
                            }
                        }
                    }
                }
                "info"->{
                    try {
                        val parsedInfoEvent = Gson().fromJson(messageEvent.data, ChatGptInfoEvent::class.java)
                        Log.d("myl", "AiTranslator infoEvent:${parsedInfoEvent}")
                        val remainCount = parsedInfoEvent.remainCount
                        AndroidUtilities.runOnUIThread {
                            translateInfo?.let {
                                // The remaining count is stored under the translator id, or under
                                // 0 when the request info has no translator.
                                UserConfig.instance.updateTranslateRemainsCount(it.supportTranslator?.id?:0,remainCount)
                            }
                        }
                        // A negative remaining count means the limit is reached. The stream is
                        // closed and the listener gets MelroDexToLimitException. The count is
                        // still stored first.
                        if (remainCount<0){
                            stopSsm()
                            AndroidUtilities.runOnUIThread {
                                translateListener?.translateFailed(MelroDexToLimitException())
                            }
                        }
                    }catch (e:JsonSyntaxException){
                        FileLog.e(e)
                    }
                }
                "error"->{
                    try{
                        // The error is reported as "err_code toast" text. The stream is not closed
                        // here.
                        val parsedErrorEvent = Gson().fromJson(messageEvent.data, ErrorEvent::class.java)
                        AndroidUtilities.runOnUIThread {
                            translateListener?.translateFailed(Exception("${parsedErrorEvent.err_code} ${parsedErrorEvent.toast}"))
                        }
                    }catch (e:JsonSyntaxException){
                        FileLog.e(e)
                    }
                }
            }
        }

        override fun onComment(comment: String?) {
            //do nothing
        }

        override fun onError(t: Throwable?) {
            // The stream is closed first. Closes raised by the server or by the caller are not
            // passed to the listener, so an ordinary end or cancel shows no failure.
            stopSsm()
            Log.d("myl", "AiTranslator ai onError:$t")
            if(t !is StreamClosedByServerException && t !is StreamClosedByCallerException){
                AndroidUtilities.runOnUIThread {
                    translateListener?.translateFailed(t)
                }
            }
        }
    }


    /**
     * Entities parsed from the message now being translated, cleared for each new translation.
     */
    private var curEntities: ArrayList<MessageEntity>? = null

    /**
     * Volatile because the handler's background thread reads it, while doSingleTranslate assigns
     * it from the caller's thread.
     */
    @Volatile
    private var curEventSource:BackgroundEventSource? = null

    private var translateInfo:TranslateInfo? = null

    private var translateListener: TranslateListener? = null

    /**
     * Text chunks of the current reply, in arrival order.
     */
    private val translateResultList = ArrayList<String>()

    /**
     * Maps each placeholder to the entity's original text and the entity itself; insertion order
     * follows the entity list.
     */
    private val translateMd5Map:LinkedHashMap<String,Pair<String,MessageEntity>> = LinkedHashMap()

    /**
     * The first pass replaces the first occurrence of each placeholder with its original text. For
     * example, if the reply "Hi [k0] there" holds key "[k0]" mapped to "Bob", the first pass gives
     * "Hi Bob there", and the second pass then sets that entity's offset to 3. A placeholder the
     * reply dropped is skipped in both passes.
     */
    private fun getRealResult(buildString: StringBuilder): CharSequence {
        translateMd5Map.forEach { (t, u) ->
            val indexOf = buildString.indexOf(t)
            if (indexOf !=-1) {
                buildString.replace(
                    indexOf,
                    indexOf+t.length,
                    u.first
                )
            }
        }
        var curKeyIndex = 0
        val curEntityList = ArrayList<MessageEntity>()
        translateMd5Map.forEach { (_,u) ->
            val first = u.first
            val second = u.second
            // Second pass recomputes each entity's offset in the translated text. It scans forward
            // in map order so that duplicate texts get successive positions. This overwrites the
            // offset on the original MessageEntity objects. An entity whose text the reply no
            // longer holds is left out.
            val nextKeyIndex = buildString.indexOf(first, curKeyIndex)
            if (nextKeyIndex == -1) return@forEach
            second.offset = nextKeyIndex
            curKeyIndex = nextKeyIndex + first.length
            curEntityList.add(second)
        }
        // Entities are applied as spans to the restored text, then animated emoji are substituted
        // using the chat text paint's font metrics.
        val sp = SpannableString(buildString.toString())
        MessageObject.addEntitiesToText(sp,curEntityList,true,true,false,true)
        return MessageObject.replaceAnimatedEmoji(sp, curEntityList, Theme.chat_msgTextPaint.fontMetricsInt)
    }

    /**
     * Builds a POST stream carrying the JSON request, but does not start it.
     */
    private fun createEventSource(translateInfo:TranslateInfo): BackgroundEventSource {
        val aiReqJsonObject = getAiReqJsonObject(translateInfo)
        val reqBody = aiReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val eventSource = EventSource.Builder(
            ConnectStrategy.http(streamUri)
                .httpClient(okhttpClient)
                .methodAndBody("POST",reqBody)
        )
        // sseCallback is shared and acts on curEventSource, so each stream passes its events on
        // only while it is still the current one. A replaced stream's late close or events then
        // cannot close or feed the next translation.
        var source: BackgroundEventSource? = null
        val handler = object : BackgroundEventHandler by sseCallback {
            override fun onClosed() { if (source === curEventSource) sseCallback.onClosed() }
            override fun onMessage(event: String?, messageEvent: MessageEvent?) { if (source === curEventSource) sseCallback.onMessage(event, messageEvent) }
            override fun onError(t: Throwable?) { if (source === curEventSource) sseCallback.onError(t) }
        }
        // source is set as soon as the stream is built, and curEventSource is assigned from the
        // return value, so the identity check in the wrapper matches only once both are set.
        return BackgroundEventSource.Builder(handler, eventSource).build().also { source = it }
    }

    private fun getAiReqJsonObject(translateInfo: TranslateInfo): JSONObject {
        // Must run before keyList is built, because getMsgToTranslate fills translateMd5Map.
        val originMsg = getMsgToTranslate(translateInfo)
        val keyList = JSONArray()
        translateMd5Map.forEach { (k,_)->
            keyList.put(k)
        }
        val reqJsonObject = JSONObject()
        // The translator id is 0 when none is set.
        reqJsonObject.put("id",translateInfo.supportTranslator?.id?:0)
        reqJsonObject.put("content",originMsg)
        reqJsonObject.put("targetLanguage",translateInfo.toLang)
        reqJsonObject.put("keyList",keyList)
        return reqJsonObject
    }

    private fun getMsgToTranslate(translateInfo: TranslateInfo): String {
        val message = arrayOf<CharSequence>(translateInfo.msgToTranslate)
        Log.d("myl", "originMsg:${message[0]}")
        // getEntities strips the markdown markers it reads into message[0], and the entity offsets
        // refer to that stripped text.
        curEntities = MediaDataController.getInstance(org.telegram.messenger.UserConfig.selectedAccount).getEntities(message, true)
        val originMsg = message[0]
        val buildString = java.lang.StringBuilder(originMsg)
        var increment = 0
        curEntities!!.forEach {
            // Each entity's text is cut from the stripped text using its offset and length.
            val curMsg = originMsg.subSequence(it.offset, it.offset + it.length).toString()
            // The key is the first 8 hex characters of the MD5 of the entity text, wrapped in
            // brackets with a running index. For example, the third entity gets "[" + 8 hex chars
            // + "2]". The index keeps keys distinct even when two entities hold the same text.
            val md5md = MessageDigest
                .getInstance("MD5")
                .digest(curMsg.toByteArray())
                .joinToString("") { String.format("%02x", it) }
                .take(8)
            translateMd5Map["[$md5md$increment]"] = Pair(curMsg,it)
            increment++
        }
        var curIndex = 0
        // The LinkedHashMap keeps entity order. Each search starts after the previous placeholder,
        // so repeated texts map to their own occurrence in turn. This relies on the entities being
        // listed in offset order. An entity nested in one already replaced is not found after it,
        // and its text stays inside the outer placeholder.
        for(entry in translateMd5Map){
            val key = entry.key
            val value = entry.value
            val curMsg = value.first
            val indexOf = buildString.indexOf(curMsg,curIndex)
            if (indexOf == -1) continue
            buildString.replace(indexOf,indexOf + curMsg.length,key)
            curIndex = indexOf + key.length
        }
        return buildString.toString()
    }

    private fun startSsm(){
        // Opens the connection of the current stream, and does nothing when there is none.
        curEventSource?.start()
    }

    fun stopSsm(){
        // Closes the current stream but leaves the reference in place, so the wrapper still treats
        // this stream as current.
        curEventSource?.close()
    }
    override fun registerTranslateListener(translateListener: TranslateListener) {
        this.translateListener = translateListener
    }

    override fun doSingleTranslate(translateInfo: TranslateInfo) {
        // State from the previous translation is cleared before createEventSource, which refills
        // the map and builds the request from it.
        translateMd5Map.clear()
        curEntities = null
        translateResultList.clear()
        this.translateInfo = translateInfo
        // The previous stream is closed before it is replaced, and any late events from it are
        // filtered out by the wrapper in createEventSource.
        curEventSource?.close()
        // Assigned before startSsm, so that the wrapper's identity check passes for this stream's
        // first events.
        curEventSource = createEventSource(translateInfo)
        AndroidUtilities.runOnUIThread{
            translateListener?.beginTranslate()
        }
        startSsm()
    }

    /**
     * The index is ignored, and whichever stream is current is closed.
     */
    override fun cancelTranslate(index: Int) {
        stopSsm()
    }
}
