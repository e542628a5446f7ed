/*
 * Routes translation, rich-message translation, summary and summary-translation work for one
 * account through a lazily obtained slot strategy, keeping each live request in three maps: slot
 * by request id, key by request id, and slot by (kind, id, messageId) key. Every entry point first
 * calls registerRequest, which acquires a slot and evicts any older slot with the same key, then
 * hands the slot, a TL request and a response delegate to the strategy. The delegates write
 * results onto the message owner and persist them through MessagesStorage before reporting to the
 * caller. The strategy reports slot state changes through a listener that clears the bookkeeping
 * and runs stored cancel actions only for CANCELED slots. Type-17 messages sending texts are
 * rewritten and mapped back by an interceptor.
 */
package com.lanmerex.language

import android.util.LongSparseArray
import app.translate.DeliveryRequestDelegate
import app.translate2.AiTranslationManager
import app.translate2.AlertTranslationController
import app.translate2.MessageTranslationController
import org.telegram.messenger.BaseController
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

abstract class AbstractTranslationController(
    accountId: Int,
    @JvmField protected val parentServer: TranslationManager
) : BaseController(accountId) {
    /**
     * Built on first use of manager. With LazyThreadSafetyMode.NONE there is no locking, so this
     * controller's calls must come from one thread.
     */
    private val managerLazy = lazy(LazyThreadSafetyMode.NONE) {
        createManager()
    }
    protected val manager: MessageTranslator.SlotStrategy
        get() = managerLazy.value
    /**
     * Slot for each live request, keyed by slot id, which is also the request id returned to
     * callers.
     */
    protected val pendingRequests = LongSparseArray<MessageTranslator.TaskSlot>()
    /**
     * Cancel callbacks stored by setCancelAction. Entries are removed in the state listener, and
     * the callback runs only when the slot ends CANCELED.
     */
    private val cancelActions = HashMap<Long, Runnable>()
    protected val pendingKeys = LongSparseArray<MessageTranslator.PendingKey>()
    /**
     * Reverse index that allows at most one live slot per key. removePending keeps it in step with
     * the two id-keyed maps.
     */
    protected val pendingByKey = HashMap<MessageTranslator.PendingKey, MessageTranslator.TaskSlot>()

    /**
     * Drops all bookkeeping. The isInitialized check avoids creating a manager just to clear it.
     * This differs from clearStateAndStop only in calling clearSlots instead of cancelAll.
     */
    fun clearState() {
        pendingRequests.clear()
        pendingKeys.clear()
        pendingByKey.clear()
        if (managerLazy.isInitialized()) {
            manager.clearSlots()
        }
    }

    fun clearStateAndStop() {
        pendingRequests.clear()
        pendingKeys.clear()
        pendingByKey.clear()
        if (managerLazy.isInitialized()) {
            manager.cancelAll()
        }
    }

    /**
     * An unknown or already finished id is ignored. Bookkeeping is removed before release, so a
     * state callback fired by release finds nothing left to remove.
     */
    fun cancelRequest(requestId: Long) {
        val slot = pendingRequests.get(requestId) ?: return
        removePending(requestId)
        manager.release(slot)
    }

    fun cancelRequestByKey(kindCode: Int, id: Long, messageId: Int) {
        // kindCode is an index into RequestKind.values(). An out-of-range code such as -1 returns
        // without doing anything.
        val kind = MessageTranslator.RequestKind.values().getOrNull(kindCode) ?: return
        val key = MessageTranslator.PendingKey(kind, id, messageId)
        val slot = pendingByKey[key] ?: return
        removePending(slot.id)
        manager.release(slot)
    }

    fun cancelRequestsForDialog(uid: Long) {
        // Ids are collected first because cancelRequest removes entries from pendingRequests,
        // which would shift the indices of this loop.
        val requestIds = ArrayList<Long>()
        for (index in 0 until pendingRequests.size()) {
            val slot = pendingRequests.valueAt(index)
            if (slot.key.dialogId == uid) {
                requestIds.add(slot.id)
            }
        }
        for (requestId in requestIds) {
            cancelRequest(requestId)
        }
    }

    fun hasPendingRequest(kindCode: Int, id: Long, messageId: Int): Boolean {
        val kind = MessageTranslator.RequestKind.values().getOrNull(kindCode) ?: return false
        return pendingByKey.containsKey(MessageTranslator.PendingKey(kind, id, messageId))
    }

    fun translateRichMessage(
        messageObject: MessageObject,
        text: String?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Long {
        // A null or blank language yields 0, the value every entry point returns when no request
        // was started.
        val targetLanguage = text?.takeIf { it.isNotBlank() } ?: return 0L
        val message = messageObject.messageOwner ?: return 0L
        if (messageObject.deleted || messageObject.deletedByThanos || message.rich_message == null) {
            return 0L
        }

        val normalizedLanguage = TranslationManager.normalizeLocale(targetLanguage)
        val request = TLRPC.TL_messages_translateRichMessage().apply {
            // Sets bit 1 of flags alongside to_lang.
            flags = flags or 1
            peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
            id.add(messageObject.id)
            to_lang = normalizedLanguage
        }
        // Kind code 1. If registration fails it returns 0, and the lookup below then finds no
        // slot, so 0 is returned.
        val requestId = registerRequest(1, messageObject.dialogId, messageObject.id)
        val slot = pendingRequests.get(requestId) ?: return 0L
        manager.translateRich(
            slot,
            request,
            messageObject,
            message.edit_date.toLong(),
            parentServer.translatorId,
            UserConfig.getInstance(currentAccount).isPremium,
            object : DeliveryRequestDelegate() {
                // Applies without the native-delivery bit. The return value reports to the
                // strategy whether the translation was stored.
                override fun deliver(response: TLObject?, error: TLRPC.TL_error?): Boolean {
                    return tryApplyRichTranslation(messageObject, targetLanguage, response, error, callback)
                }
            }
        )
        return requestId
    }

    fun translateRichText(
        messageObject: MessageObject,
        text: String?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Long {
        val message = messageObject.messageOwner ?: return 0L
        val targetLanguage = text?.takeIf { it.isNotBlank() } ?: return 0L
        if (messageObject.deleted || messageObject.deletedByThanos || message.rich_message == null) {
            return 0L
        }

        // Rich messages take the plain text route here: kind 5 through translateMessageText with
        // the AI translator id. The result is applied with the native-delivery bit set.
        val normalizedLanguage = TranslationManager.normalizeLocale(targetLanguage)!!
        return translateMessageText(
            messageObject,
            normalizedLanguage,
            RequestDelegate { response, error ->
                applyRichTranslation(messageObject, targetLanguage, response, error, callback)
            }
        )
    }

    fun translateMessageText(
        messageObject: MessageObject,
        targetLanguage: String,
        callback: RequestDelegate
    ): Long {
        val message = messageObject.messageOwner ?: return 0L
        // Kind code 5. The state lambda lets subclasses react through onRequestStateChanged.
        val requestId = registerRequest(5, messageObject.dialogId, messageObject.id)
        val slot = pendingRequests.get(requestId) ?: return 0L
        manager.translateText(
            slot,
            messageObject,
            targetLanguage,
            message.edit_date.toLong(),
            parentServer.aiTranslatorId,
            { onRequestStateChanged(messageObject.dialogId, messageObject.id) },
            callback
        )
        return requestId
    }

    /**
     * Translates the message summary, requesting the summary first when the message has none yet.
     */
    fun translateSummary(
        messageObject: MessageObject,
        toLang: String?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Long {
        val targetLanguage = toLang?.takeIf { it.isNotBlank() } ?: return 0L
        if (messageObject.messageOwner == null) {
            return 0L
        }
        if (messageObject.deleted || messageObject.deletedByThanos) {
            return 0L
        }
        // Kind code 6 holds this request's slot. A summary fetched on the way runs under its own
        // kind 2 slot.
        val requestId = registerRequest(6, messageObject.dialogId, messageObject.id)
        val slot = pendingRequests.get(requestId) ?: return 0L
        // Marked active before a summary may first have to be fetched, so the slot is in use
        // during that wait.
        manager.markActive(slot)
        val request = buildSummaryTranslateRequest(messageObject, targetLanguage)
        // Null here means the message has no summary yet, because the language was already
        // checked. The summary is requested first and the translation is chained from its
        // callback.
        if (request == null) {
            val summaryCallback = Utilities.Callback<TLRPC.TL_error> { error ->
                if (pendingRequests.get(requestId) !== slot) {
                    return@Callback
                }
                if (error != null) {
                    // finally makes sure the slot is released even if the caller's callback
                    // throws.
                    try {
                        callback.run(error)
                    } finally {
                        cancelRequest(requestId)
                    }
                    return@Callback
                }
                // Rebuilt now that applySummaryText has stored the summary. Null here means the
                // summary was still missing or the message got deleted.
                val summaryRequest = buildSummaryTranslateRequest(messageObject, targetLanguage)
                if (summaryRequest == null) {
                    try {
                        callback.run(createInvalidResultError())
                    } finally {
                        cancelRequest(requestId)
                    }
                    return@Callback
                }
                sendSummaryTranslation(slot, messageObject, targetLanguage, summaryRequest, callback)
            }
            // 0 means the summary request could not start, so this request's slot is released at
            // once. A result of -1 means the summary already existed and the chained callback has
            // already run synchronously.
            if (summarizeMessage(messageObject, summaryCallback) == 0L) {
                cancelRequest(requestId)
                return 0L
            }
            return requestId
        }
        sendSummaryTranslation(slot, messageObject, targetLanguage, request, callback)
        return requestId
    }

    fun summarizeMessage(
        messageObject: MessageObject,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Long {
        if (messageObject.deleted || messageObject.deletedByThanos) {
            return 0L
        }
        val message = messageObject.messageOwner ?: return 0L
        // A summary that already exists completes synchronously with no error, and -1 tells
        // callers that nothing was sent, as opposed to 0 for a failure.
        if (message.summaryText != null) {
            callback.run(null)
            return -1L
        }

        val request = TLRPC.TL_messages_summarizeText().apply {
            peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
            id = messageObject.id
        }
        // Kind code 2.
        val requestId = registerRequest(2, messageObject.dialogId, messageObject.id)
        val slot = pendingRequests.get(requestId) ?: return 0L
        manager.summarize(
            slot,
            request,
            messageObject,
            null,
            null,
            true,
            RequestDelegate { response, error ->
                val summaryText = response as? TLRPC.TL_textWithEntities
                var responseError = error
                // Storing the summary clears any transport error. A missing or mistyped response
                // with no error becomes TRANSLATION_RESULT_INVALID, so the callback never gets
                // null on failure.
                if (applySummaryText(messageObject, summaryText)) {
                    responseError = null
                } else if (responseError == null) {
                    responseError = createInvalidResultError()
                }
                callback.run(responseError)
            }
        )
        return requestId
    }

    fun summarizeAndTranslate(
        messageObject: MessageObject,
        toLang: String?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Long {
        val targetLanguage = toLang?.takeIf { it.isNotBlank() } ?: return 0L
        val summaryText = messageObject.messageOwner?.summaryText
        if (summaryText == null) {
            // Without a summary, one is fetched first and this method calls itself again. On that
            // second pass summaryText is set, so it goes straight to the translation request
            // below. If that pass returns 0, the caller gets TRANSLATION_RESULT_INVALID.
            return summarizeMessage(messageObject) { error ->
                if (error != null) {
                    callback.run(error)
                } else if (summarizeAndTranslate(messageObject, targetLanguage, callback) == 0L) {
                    callback.run(createInvalidResultError())
                }
            }
        }

        val normalizedLanguage = TranslationManager.normalizeLocale(targetLanguage)
        val request = TLRPC.TL_messages_summarizeText().apply {
            // Bit 1 is set together with to_lang, so the server summary request also carries the
            // target language.
            flags = flags or 1
            peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
            id = messageObject.id
            to_lang = normalizedLanguage
        }
        // Kind code 3. The existing summary text is passed to the strategy along with the request.
        val requestId = registerRequest(3, messageObject.dialogId, messageObject.id)
        val slot = pendingRequests.get(requestId) ?: return 0L
        manager.summarize(
            slot,
            request,
            messageObject,
            summaryText,
            parentServer.translatorId,
            UserConfig.getInstance(currentAccount).isPremium,
            RequestDelegate { response, error ->
                val summaryResult = response as? TLRPC.TL_textWithEntities
                var responseError = error
                // markRich false clears bit 2 of translatedTextFlag. The sendSummaryTranslation
                // path sets it instead.
                if (applyTranslatedSummary(messageObject, targetLanguage, summaryResult, false)) {
                    responseError = null
                } else if (responseError == null) {
                    responseError = createInvalidResultError()
                }
                callback.run(responseError)
            }
        )
        return requestId
    }

    fun translateWithFallbacks(
        request: TLRPC.TL_messages_translateText,
        fallbackTexts: List<TLRPC.TL_textWithEntities>,
        dialogId: Long,
        messageId: Int,
        optionCode: Int?,
        callback: RequestDelegate
    ): Long {
        // Kind code 7. No message object is passed and the date is 0, and the request bypasses the
        // type-17 interceptor.
        val requestId = registerRequest(7, dialogId, messageId)
        val slot = pendingRequests.get(requestId) ?: return 0L
        manager.translateFallback(
            slot,
            request,
            null,
            fallbackTexts,
            0L,
            optionCode,
            UserConfig.getInstance(currentAccount).isPremium,
            callback
        )
        return requestId
    }

    fun translateWithFallbackList(
        request: TLRPC.TL_messages_translateText,
        messageObject: MessageObject?,
        fallbackTexts: List<TLRPC.TL_textWithEntities>?,
        dialogId: Long,
        messageId: Int,
        date: Long,
        optionCode: Int?,
        callback: RequestDelegate
    ): Long {
        // Kind code 0. Registration happens inside the start lambda, so the slot is acquired only
        // after the interceptor may have rewritten the request and wrapped the callback.
        return translateWithInterceptor(request, messageObject, 0, callback) { outbound, delivery ->
            val requestId = registerRequest(0, dialogId, messageId)
            val slot = pendingRequests.get(requestId) ?: return@translateWithInterceptor 0L
            manager.translateFallback(
                slot,
                outbound,
                messageObject,
                fallbackTexts,
                date,
                optionCode,
                UserConfig.getInstance(currentAccount).isPremium &&
                    !MessageTranslateContentReqBuildHelp.requiresPlainTranslation(messageObject),
                delivery
            )
            requestId
        }
    }

    private fun applyRichTranslation(
        messageObject: MessageObject,
        translatedToLanguage: String,
        response: TLObject?,
        error: TLRPC.TL_error?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ) {
        // Variant that sets bit 1 of translatedTextFlag when applying.
        applyRichMessageTranslation(messageObject, translatedToLanguage, response, error, true, callback)
    }

    private fun tryApplyRichTranslation(
        messageObject: MessageObject,
        translatedToLanguage: String,
        response: TLObject?,
        error: TLRPC.TL_error?,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Boolean {
        // Variant that clears bit 1 and returns whether the translation was stored, for a
        // DeliveryRequestDelegate.
        return applyRichMessageTranslation(messageObject, translatedToLanguage, response, error, false, callback)
    }

    private fun buildSummaryTranslateRequest(
        messageObject: MessageObject?,
        toLang: String?
    ): TLRPC.TL_messages_translateText? {
        // Returns null for a blank language, a missing message or a missing summary.
        // translateSummary treats null as a need to fetch the summary first.
        if (toLang == null || toLang.isBlank() || messageObject == null) {
            return null
        }
        val summaryText = messageObject.messageOwner?.summaryText ?: return null
        return TLRPC.TL_messages_translateText().apply {
            // Bit 2 marks that the request carries text, here the single summary entry.
            flags = flags or 2
            text.add(summaryText)
            to_lang = TranslationManager.normalizeLocale(toLang)
        }
    }

    private fun sendSummaryTranslation(
        slot: MessageTranslator.TaskSlot,
        messageObject: MessageObject,
        targetLanguage: String,
        request: TLRPC.TL_messages_translateText,
        callback: Utilities.Callback<TLRPC.TL_error>
    ) {
        // messageOwner is dereferenced without a check. Both callers reach this point only after
        // confirming that the message owner exists.
        manager.translate(
            slot,
            request,
            messageObject,
            messageObject.messageOwner.edit_date.toLong(),
            parentServer.aiTranslatorId,
            { onRequestStateChanged(messageObject.dialogId, messageObject.id) },
            RequestDelegate { response, error ->
                val translatedSummary = (response as? TLRPC.TL_messages_translateResult)?.result?.firstOrNull()
                var responseError = error
                if (applyTranslatedSummary(messageObject, targetLanguage, translatedSummary, true)) {
                    responseError = null
                } else if (responseError == null) {
                    responseError = createInvalidResultError()
                }
                callback.run(responseError)
            }
        )
    }

    private fun applySummaryText(
        messageObject: MessageObject,
        summaryText: TLRPC.TL_textWithEntities?
    ): Boolean {
        if (messageObject.deleted || messageObject.deletedByThanos || summaryText == null) {
            return false
        }
        val message = messageObject.messageOwner ?: return false
        // A new summary invalidates any earlier translated summary. The translation and language
        // are cleared and bit 2 is dropped, so a flag of 3 becomes 1.
        message.summaryText = summaryText
        message.translatedSummaryText = null
        message.translatedSummaryLanguage = null
        message.translatedTextFlag = message.translatedTextFlag and 2.inv()
        // Persists the changed custom params so the summary survives reloads.
        MessagesStorage.getInstance(currentAccount).updateMessageCustomParams(
            messageObject.dialogId,
            message
        )
        return true
    }

    private fun applyTranslatedSummary(
        messageObject: MessageObject,
        translatedSummaryLanguage: String,
        translatedSummaryText: TLRPC.TL_textWithEntities?,
        markRich: Boolean
    ): Boolean {
        if (messageObject.deleted || messageObject.deletedByThanos || translatedSummaryText == null) {
            return false
        }
        val message = messageObject.messageOwner ?: return false
        // The original summary is required because entities are merged from it into the translated
        // text.
        val summary = message.summaryText ?: return false
        message.translatedSummaryText = TranslationManager.mergeEntities(
            summary,
            translatedSummaryText
        )
        message.translatedSummaryLanguage = translatedSummaryLanguage
        // Sets or clears bit 2. For example, a flag of 1 becomes 3 with markRich and stays 1
        // without it.
        message.translatedTextFlag = if (markRich) {
            message.translatedTextFlag or 2
        } else {
            message.translatedTextFlag and 2.inv()
        }
        MessagesStorage.getInstance(currentAccount).updateMessageCustomParams(
            messageObject.dialogId,
            message
        )
        return true
    }

    private fun applyRichMessageTranslation(
        messageObject: MessageObject,
        translatedToLanguage: String,
        response: TLObject?,
        error: TLRPC.TL_error?,
        allowNativeDelivery: Boolean,
        callback: Utilities.Callback<TLRPC.TL_error>
    ): Boolean {
        val translatedResponse = response as? TLRPC.TL_messages_translatedRichMessage
        val translatedRichMessage = translatedResponse?.result?.firstOrNull()
        val message = messageObject.messageOwner
        // A result is stored only if the first rich result exists and the message is still
        // present, not deleted and still rich. Any of these may have changed while the request was
        // in flight.
        val applied = translatedRichMessage != null &&
            message != null &&
            !messageObject.deleted &&
            !messageObject.deletedByThanos &&
            message.rich_message != null

        if (applied) {
            // Never throws, because applied implies message is non-null. The local gives a
            // non-null reference.
            val nonNullMessage = message ?: throw IllegalArgumentException("Required value was null.")
            nonNullMessage.translatedToLanguage = translatedToLanguage
            // Other translation fields are cleared, so the rich translation is the only one kept
            // on the message.
            nonNullMessage.translatedText = null
            nonNullMessage.translatedVoiceTranscription = null
            nonNullMessage.translatedPoll = null
            nonNullMessage.translatedRichMessage = translatedRichMessage
            // Bit 1 records whether native delivery was allowed. For example, a flag of 2 becomes
            // 3 when it was allowed and 2 when it was not.
            nonNullMessage.translatedTextFlag = if (allowNativeDelivery) {
                nonNullMessage.translatedTextFlag or 1
            } else {
                nonNullMessage.translatedTextFlag and 1.inv()
            }
            MessagesStorage.getInstance(currentAccount).updateMessageCustomParams(
                messageObject.dialogId,
                nonNullMessage
            )
        }

        // Success overrides any server error. Without success, the server error is passed on, or
        // else a RICH_MESSAGE_TRANSLATION_FAILED error, so the callback never gets null on
        // failure.
        val responseError = when {
            applied -> null
            error != null -> error
            else -> TLRPC.TL_error().apply {
                text = "RICH_MESSAGE_TRANSLATION_FAILED"
            }
        }
        // The callback runs exactly once, whether the result was applied or not.
        callback.run(responseError)
        return applied
    }

    /**
     * Hook called by the strategy when a slot's state changes. The default does nothing.
     */
    protected open fun onRequestStateChanged(dialogId: Long, messageId: Int) {}

    protected fun createInvalidResultError(): TLRPC.TL_error {
        return TLRPC.TL_error().apply {
            text = "TRANSLATION_RESULT_INVALID"
        }
    }

    private fun createError(text: String): TLRPC.TL_error {
        val error = TLRPC.TL_error()
        error.text = text
        return error
    }

    /**
     * For messages of type 17 the request texts are rebuilt from the message content and the
     * response is mapped back; any other request is started unchanged.
     */
    protected fun translateWithInterceptor(
        request: TLRPC.TL_messages_translateText,
        messageObject: MessageObject?,
        kindCode: Int,
        callback: RequestDelegate,
        start: (TLRPC.TL_messages_translateText, RequestDelegate) -> Long
    ): Long {
        // Only type-17 messages with kind 0 or 4 are rewritten. Kind 6 and every other case go to
        // start untouched.
        if (messageObject == null || messageObject.type != 17 || (kindCode != 0 && kindCode != 4)) {
            return start(request, callback)
        }
        // Rewriting requires bit 2 set and bit 1 clear in the request flags.
        if (!TLObject.hasFlag(request.flags, 2) || TLObject.hasFlag(request.flags, 1)) {
            return start(request, callback)
        }

        // If building the snapshot throws, the error is logged with the "prepare" stage and the
        // original request goes out unchanged.
        val snapshot = try {
            MessageTranslateContentReqBuildHelp.snapshotFor(messageObject, request.text)
        } catch (error: Exception) {
            FileLog.e(error)
            MessageTranslateContentReqBuildHelp.logStage("prepare")
            null
        }
        if (snapshot == null) {
            return start(request, callback)
        }

        // A copy in which only the texts come from the snapshot. Flags, peer, ids, language and
        // tone are carried over.
        val wrappedRequest = TLRPC.TL_messages_translateText().apply {
            flags = request.flags
            peer = request.peer
            id.addAll(request.id)
            text = snapshot.texts
            to_lang = request.to_lang
            tone = request.tone
        }
        // Wraps the caller's delegate so that results are checked against the snapshot and mapped
        // back before delivery.
        val delivery = ContentTranslateDelivery(callback, snapshot, messageObject, this)
        return start(wrappedRequest, delivery)
    }

    protected fun translateWithRequest(
        messageObject: MessageObject,
        request: TLRPC.TL_messages_translateText,
        callback: RequestDelegate
    ): Long {
        // Kind code 4. It needs a non-blank target language, a message that is not deleted and at
        // least one text. Otherwise it returns 0.
        val message = messageObject.messageOwner ?: return 0L
        return if (!request.to_lang.isNullOrBlank() && !messageObject.deleted &&
            !messageObject.deletedByThanos && !request.text.isNullOrEmpty()
        ) {
            translateMessageContent(
                4,
                request,
                messageObject,
                messageObject.dialogId,
                messageObject.id,
                message.edit_date.toLong(),
                callback
            )
        } else {
            0L
        }
    }

    protected fun translateMessageContent(
        kindCode: Int,
        request: TLRPC.TL_messages_translateText,
        messageObject: MessageObject,
        dialogId: Long,
        messageId: Int,
        date: Long,
        callback: RequestDelegate
    ): Long {
        // Only kinds 4 and 6 are served here. Any other code returns 0 without registering.
        if (kindCode != 4 && kindCode != 6) {
            return 0L
        }
        return translateWithInterceptor(request, messageObject, kindCode, callback) { wrappedRequest, wrappedCallback ->
            val requestId = registerRequest(kindCode, dialogId, messageId)
            val slot = pendingRequests.get(requestId) ?: return@translateWithInterceptor 0L
            manager.translate(
                slot,
                wrappedRequest,
                messageObject,
                date,
                parentServer.aiTranslatorId,
                {
                    onRequestStateChanged(dialogId, messageId)
                },
                wrappedCallback
            )
            requestId
        }
    }

    /**
     * The single removal point that keeps the three maps in step. An id that is already gone is
     * ignored.
     */
    protected fun removePending(requestId: Long) {
        val slot = pendingRequests.get(requestId) ?: return
        val key = pendingKeys.get(requestId)
        pendingRequests.remove(requestId)
        pendingKeys.remove(requestId)
        // The key entry is removed only if it still points to this slot. A newer registration
        // under the same key may own it, and removing it would orphan that newer slot.
        if (key != null && pendingByKey[key] === slot) {
            pendingByKey.remove(key)
        }
    }

    protected fun registerRequest(kindCode: Int, dialogId: Long, messageId: Int): Long {
        // Returns 0 for an unknown kind or when the strategy gives no slot.
        val kind = MessageTranslator.RequestKind.values().getOrNull(kindCode) ?: return 0L
        val slot = manager.acquire(kind, dialogId, messageId) ?: return 0L
        // A second request for the same key replaces the first. The older slot is unregistered and
        // released, unless the strategy returned the same slot again.
        val previous = pendingByKey.put(slot.key, slot)
        if (previous != null && previous !== slot) {
            removePending(previous.id)
            manager.release(previous)
        }
        pendingRequests.put(slot.id, slot)
        pendingKeys.put(slot.id, slot.key)
        return slot.id
    }

    /**
     * Stored only for a request that is still live. A null action, or an id that is no longer
     * pending, is ignored.
     */
    protected fun setCancelAction(requestId: Long, action: Runnable?) {
        if (action != null && pendingRequests.get(requestId) != null) {
            cancelActions[requestId] = action
        }
    }

    protected fun getTargetType(): MessageTranslator.TargetType {
        // The first matching subclass decides the target type, and any other controller gets
        // MESSAGE.
        return when (this) {
            is AlertTranslationController -> MessageTranslator.TargetType.ALERT
            is DialogsTranslateController -> MessageTranslator.TargetType.DIALOGS
            is MessageTranslationController -> MessageTranslator.TargetType.TIMELINE
            is AiTranslationManager -> MessageTranslator.TargetType.AI
            else -> MessageTranslator.TargetType.MESSAGE
        }
    }

    private fun createManager(): MessageTranslator.SlotStrategy {
        // The listener runs for every state change. It always drops the bookkeeping and the stored
        // cancel action, but runs that action only when the state is CANCELED.
        return parentServer.translators.obtain(getTargetType(), object : MessageTranslator.CancelListener {
            override fun onStateChanged(id: Long, state: MessageTranslator.SlotState) {
                removePending(id)
                val action = cancelActions.remove(id)
                if (state == MessageTranslator.SlotState.CANCELED) {
                    action?.run()
                }
            }
        })
    }

    /**
     * Delivery wrapper installed by translateWithInterceptor. It checks the snapshot and maps
     * translated texts back before calling the caller's delegate.
     */
    private inner class ContentTranslateDelivery(
        private val delegate: RequestDelegate,
        private val snapshot: MessageTranslateContentReqBuildHelp.TranslationSnapshot,
        private val messageObject: MessageObject,
        private val controller: AbstractTranslationController
    ) : DeliveryRequestDelegate() {
        override fun deliver(response: TLObject?, error: TLRPC.TL_error?): Boolean? {
            // Errors and unexpected response types are passed through, and the response is dropped
            // whenever an error is present. The return value is the inner delegate's
            // deliveryResult, or false for a plain delegate.
            if (response !is TLRPC.TL_messages_translateResult || error != null) {
                delegate.run(response.takeIf { error == null }, error)
                val result = delegate
                return if (result is DeliveryRequestDelegate) result.deliveryResult else false
            }

            // Checks that the message still matches the snapshot taken when the request was built.
            // If the check throws, the error is logged with the "source" stage and reported as an
            // invalid result.
            val matches = try {
                snapshot.matchesSource(messageObject)
            } catch (errorInRestore: Exception) {
                FileLog.e(errorInRestore)
                MessageTranslateContentReqBuildHelp.logStage("source")
                delegate.run(
                    null,
                    controller.createError("TRANSLATION_RESULT_INVALID")
                )
                return false
            }
            // A changed source reports TRANSLATION_SOURCE_CHANGED and returns null instead of
            // false.
            if (!matches) {
                delegate.run(
                    null,
                    controller.createError("TRANSLATION_SOURCE_CHANGED")
                )
                return null
            }

            // Maps the translated texts back onto the message content. If that throws, the error
            // is logged with the "restore" stage and the result is treated as missing.
            val restored = try {
                snapshot.buildResult(response.result)
            } catch (errorInRestore: Exception) {
                FileLog.e(errorInRestore)
                MessageTranslateContentReqBuildHelp.logStage("restore")
                null
            }
            delegate.run(
                restored,
                if (restored == null) {
                    controller.createError("TRANSLATION_RESULT_INVALID")
                } else {
                    null
                }
            )
            val result = delegate
            // The inner delegate's deliveryResult wins when it has one. Otherwise the result is
            // whether restoring succeeded.
            return if (result is DeliveryRequestDelegate) result.deliveryResult else restored != null
        }
    }
}
