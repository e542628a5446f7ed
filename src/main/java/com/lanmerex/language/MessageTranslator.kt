/*
 * Delivers translation request results (a TLObject result or a TL_error) to task, batch and item
 * completion handlers, and runs the actions queued on a batch's slots. The public suspend methods
 * only forward to internal handlers. CompletionCallback lets a callback-style delegate feed
 * results into the translator's coroutine scope. finishTask claims a slot's pending action once,
 * then finishes, applies or runs it and releases the slot. Errors from these paths go to
 * handleError.
 */
package com.lanmerex.language

import app.translate.TranslateResultDelegate
import app.translate.TranslationFallbackState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.RequestDelegate
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class MessageTranslator {
    suspend fun deliverResult(
        task: RequestTask,
        result: TLObject?,
        error: TLRPC.TL_error?
    ) {
        completeTask(task.requestId, result, error)
    }

    suspend fun removeBatch(
        batch: RequestBatch,
        result: TLObject?,
        error: TLRPC.TL_error?
    ) {
        finishBatch(batch, result, error)
    }

    suspend fun responseHandler(
        item: RequestItem,
        result: TLObject?,
        error: TLRPC.TL_error?
    ) {
        handleResponse(item, result, error)
    }

    fun delegateSplit(
        result: RichMessageSplitter.SplitResult,
        texts: List<String>
    ): List<TLRPC.TL_textWithEntities> = splitter.applyTexts(result, texts)

    private fun finishTask(slot: TaskSlot, strategy: SlotStrategy) {
        // getAndSet(null) claims the action atomically, so a second caller for the same slot sees
        // null and does not run it again.
        val pending = slot.pendingAction.getAndSet(null)
        if (pending == null) {
            finishSlot(strategy, slot)
            return
        }
        // When the strategy refuses, the pending action is applied only if the slot state is
        // RESULT_READY; in any other state this call ends without applying it.
        if (!strategy.canApply(slot)) {
            if (slot.state.get() == SlotState.RESULT_READY) {
                applyPending(pending)
                finishSlot(strategy, slot)
            }
            return
        }
        try {
            pending.action.apply()
        } catch (throwable: Throwable) {
            try {
                handleError(throwable)
            } finally {
                strategy.release(slot, success = false)
            }
            return
        }
        strategy.release(slot, success = true)
    }

    private suspend fun processPendingTasks(batch: RequestBatch) {
        if (batch.isFinished()) return
        // This is a reference comparison, so a batch that is no longer the current one is never
        // flushed.
        if (currentBatch() !== batch) {
            return
        }
        // The runnables are copied into a list before switching dispatcher, and slots with a null
        // runnable are skipped; no slot joins the batch once it is flushing (RequestBatch.add).
        val actions = ArrayList<Runnable>()
        synchronized(batch) {
            batch.markFlushing(true)
            for (slot in batch.slots.values) {
                val action = slot.runnable
                if (action != null) {
                    actions.add(action)
                }
            }
        }
        withContext(dispatcher) {
            for (action in actions) {
                try {
                    action.run()
                } catch (cancel: CancellationException) {
                    throw cancel
                } catch (throwable: Throwable) {
                    handleError(throwable)
                }
            }
        }
        finishBatch(batch, null, null)
    }

    /**
     * 将翻译Result消息写入对应Task。
     */
    class CompletionCallback(
        private val task: RequestTask,
        private val translator: MessageTranslator
    ) : TranslateResultDelegate {
        private val context = task.fallbackState

        override fun getResultHandler() = context

        override fun run(
            tlObject: TLObject?,
            tlError: TLRPC.TL_error?
        ) {
            // run does not suspend, so completion is launched in the translator's scope and run
            // returns before completeTask finishes.
            translator.scope.launch {
                translator.completeTask(task.requestId, tlObject, tlError)
            }
        }
    }

    /**
     * 统一异常收口，忽略取消异常。
     */
    class CoroutineErrorHandler(
        private val translator: MessageTranslator
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Cancellation counts as a normal coroutine end and is not reported.
            if (exception is CancellationException) return
            translator.handleError(exception)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The request engine behind AbstractTranslationController, written from its callers: each
    // controller obtains one SlotStrategy (TranslationManager.translators.obtain), acquires a
    // TaskSlot per request key, and hands the slot with its request to the strategy, which sends
    // it through the manager's text, rich and summary APIs and reports every state change to the
    // controller's CancelListener.

    /** Ordinal order is the kind code the controllers pass (0..7). */
    enum class RequestKind {
        CONTENT, RICH, SUMMARY, SUMMARY_TRANSLATE, MESSAGE, TEXT, SUMMARY_TEXT, FALLBACK
    }

    enum class TargetType { MESSAGE, ALERT, DIALOGS, TIMELINE, AI }

    enum class SlotState { WAITING, ACTIVE, RESULT_READY, DONE, FAILED, CANCELED }

    data class PendingKey(val kind: RequestKind, val dialogId: Long, val messageId: Int)

    interface CancelListener {
        fun onStateChanged(id: Long, state: SlotState)
    }

    fun interface SlotAction {
        fun apply()
    }

    class PendingAction(val action: SlotAction)

    class TaskSlot(val id: Long, val key: PendingKey) {
        val state = AtomicReference(SlotState.WAITING)
        val pendingAction = AtomicReference<PendingAction?>(null)
        /** The send of this slot, queued on its batch; runs once. */
        @Volatile
        var runnable: Runnable? = null
        /** Network id of the request in flight and the call that cancels it. */
        @Volatile
        var cancel: (() -> Unit)? = null

        fun isFinished(): Boolean = when (state.get()) {
            SlotState.DONE, SlotState.FAILED, SlotState.CANCELED -> true
            else -> false
        }
    }

    class RequestItem(val slot: TaskSlot, val strategy: SlotStrategy, val delegate: RequestDelegate)

    class RequestTask(val requestId: Long, val item: RequestItem, val fallbackState: TranslationFallbackState?)

    /** Sends queued by one turn of the caller's thread; flushed together. */
    class RequestBatch {
        val slots = LinkedHashMap<Long, TaskSlot>()
        private var finished = false
        private var flushing = false

        @Synchronized
        fun isFinished() = finished

        @Synchronized
        fun isFlushing() = flushing

        @Synchronized
        fun markFlushing(value: Boolean) {
            flushing = value
        }

        @Synchronized
        fun markFinished() {
            finished = true
        }

        /** Adds the slot unless the batch is already flushing or finished (then it is sent by the next batch). */
        @Synchronized
        fun add(slot: TaskSlot): Boolean {
            if (flushing || finished) return false
            slots[slot.id] = slot
            return true
        }
    }

    interface SlotStrategy {
        fun acquire(kind: RequestKind, dialogId: Long, messageId: Int): TaskSlot?
        /** Cancels a live slot. */
        fun release(slot: TaskSlot)
        /** Ends a slot after its result was handled. */
        fun release(slot: TaskSlot, success: Boolean)
        fun canApply(slot: TaskSlot): Boolean
        fun markActive(slot: TaskSlot)
        /** Forgets every slot without reporting (the controller dropped its bookkeeping). */
        fun clearSlots()
        /** Cancels every live slot. */
        fun cancelAll()
        fun translateRich(slot: TaskSlot, request: TLRPC.TL_messages_translateRichMessage, messageObject: MessageObject, date: Long, translatorId: Int?, premium: Boolean, delegate: RequestDelegate)
        fun translateText(slot: TaskSlot, messageObject: MessageObject, targetLanguage: String, date: Long, aiTranslatorId: Int?, onState: () -> Unit, delegate: RequestDelegate)
        fun translate(slot: TaskSlot, request: TLRPC.TL_messages_translateText, messageObject: MessageObject?, date: Long, aiTranslatorId: Int?, onState: () -> Unit, delegate: RequestDelegate)
        fun summarize(slot: TaskSlot, request: TLRPC.TL_messages_summarizeText, messageObject: MessageObject, summaryText: TLRPC.TL_textWithEntities?, translatorId: Int?, premium: Boolean, delegate: RequestDelegate)
        fun translateFallback(slot: TaskSlot, request: TLRPC.TL_messages_translateText, messageObject: MessageObject?, fallbackTexts: List<TLRPC.TL_textWithEntities>?, date: Long, optionCode: Int?, premium: Boolean, delegate: RequestDelegate)
    }

    /** Hands out one strategy per controller, all sending through the same manager. */
    class Registry(private val server: TranslationManager) {
        fun obtain(target: TargetType, listener: CancelListener): SlotStrategy =
            MessageTranslator().SlotPool(server, target, listener)
    }

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineErrorHandler(this))
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
    private val splitter = TranslatedTextWriter()
    private val tasks = ConcurrentHashMap<Long, RequestTask>()
    private var batch = RequestBatch()

    @Synchronized
    private fun currentBatch(): RequestBatch {
        if (batch.isFinished() || batch.isFlushing()) {
            batch = RequestBatch()
        }
        return batch
    }

    private suspend fun completeTask(requestId: Long, result: TLObject?, error: TLRPC.TL_error?) {
        val task = tasks.remove(requestId) ?: return
        handleResponse(task.item, result, error)
    }

    /** Ends a flushed batch; slots whose send never ran get the error (or a cancel). */
    private suspend fun finishBatch(batch: RequestBatch, result: TLObject?, error: TLRPC.TL_error?) {
        if (batch.isFinished()) return
        batch.markFinished()
        for (slot in ArrayList(batch.slots.values)) {
            if (slot.state.get() == SlotState.WAITING && slot.runnable != null) {
                val item = tasks.remove(slot.id)?.item ?: continue
                handleResponse(item, result, error ?: TLRPC.TL_error().apply { text = "TRANSLATION_NOT_SENT" })
            }
        }
    }

    /** Stores the result as the slot's pending action and applies it on the main thread. */
    private suspend fun handleResponse(item: RequestItem, result: TLObject?, error: TLRPC.TL_error?) {
        val slot = item.slot
        if (slot.isFinished()) return
        slot.pendingAction.set(PendingAction { item.delegate.run(result, error) })
        withContext(dispatcher) {
            finishTask(slot, item.strategy)
        }
    }

    private fun finishSlot(strategy: SlotStrategy, slot: TaskSlot) {
        if (!slot.isFinished()) {
            strategy.release(slot, success = slot.state.get() != SlotState.FAILED)
        }
    }

    private fun applyPending(pending: PendingAction) {
        try {
            pending.action.apply()
        } catch (throwable: Throwable) {
            handleError(throwable)
        }
    }

    internal fun handleError(throwable: Throwable) {
        FileLog.e(throwable)
    }

    private fun queue(slot: TaskSlot, strategy: SlotStrategy, delegate: RequestDelegate, fallbackState: TranslationFallbackState?, send: (RequestDelegate) -> Unit) {
        val item = RequestItem(slot, strategy, delegate)
        tasks[slot.id] = RequestTask(slot.id, item, fallbackState)
        val done = AtomicBoolean(false)
        slot.runnable = Runnable {
            if (slot.isFinished() || !done.compareAndSet(false, true)) return@Runnable
            slot.state.compareAndSet(SlotState.WAITING, SlotState.ACTIVE)
            send(CompletionCallback(tasks[slot.id] ?: return@Runnable, this))
        }
        var target = currentBatch()
        while (!target.add(slot)) {
            target = currentBatch()
        }
        scope.launch {
            processPendingTasks(target)
        }
    }

    /** Writes translated strings back as texts, one per slot of a split rich message. */
    class TranslatedTextWriter {
        fun applyTexts(result: RichMessageSplitter.SplitResult, texts: List<String>): List<TLRPC.TL_textWithEntities> {
            val out = ArrayList<TLRPC.TL_textWithEntities>(result.slots.size)
            for (index in result.slots.indices) {
                val text = TLRPC.TL_textWithEntities()
                text.text = texts.getOrNull(index) ?: result.slots[index].source
                out.add(text)
            }
            return out
        }
    }

    inner class SlotPool(
        private val server: TranslationManager,
        private val target: TargetType,
        private val listener: CancelListener
    ) : SlotStrategy {
        private val live = ConcurrentHashMap<Long, TaskSlot>()

        override fun acquire(kind: RequestKind, dialogId: Long, messageId: Int): TaskSlot {
            val slot = TaskSlot(nextSlotId.incrementAndGet(), PendingKey(kind, dialogId, messageId))
            live[slot.id] = slot
            return slot
        }

        override fun release(slot: TaskSlot) {
            if (live.remove(slot.id) == null) return
            val state = slot.state.getAndSet(SlotState.CANCELED)
            if (state == SlotState.CANCELED) return
            tasks.remove(slot.id)
            slot.pendingAction.set(null)
            slot.cancel?.invoke()
            listener.onStateChanged(slot.id, SlotState.CANCELED)
        }

        override fun release(slot: TaskSlot, success: Boolean) {
            if (live.remove(slot.id) == null) return
            val end = if (success) SlotState.DONE else SlotState.FAILED
            slot.state.set(end)
            listener.onStateChanged(slot.id, end)
        }

        override fun canApply(slot: TaskSlot): Boolean {
            return live.containsKey(slot.id) && slot.state.compareAndSet(SlotState.ACTIVE, SlotState.RESULT_READY)
        }

        override fun markActive(slot: TaskSlot) {
            slot.state.compareAndSet(SlotState.WAITING, SlotState.ACTIVE)
        }

        override fun clearSlots() {
            for (slot in live.values) {
                tasks.remove(slot.id)
                slot.state.set(SlotState.CANCELED)
                slot.cancel?.invoke()
            }
            live.clear()
        }

        override fun cancelAll() {
            for (slot in ArrayList(live.values)) {
                release(slot)
            }
        }

        override fun translateRich(slot: TaskSlot, request: TLRPC.TL_messages_translateRichMessage, messageObject: MessageObject, date: Long, translatorId: Int?, premium: Boolean, delegate: RequestDelegate) {
            val rich = messageObject.messageOwner?.rich_message
            val split = if (premium || rich == null) null else RichMessageSplitter().splitMessage(rich)
            queue(slot, this, delegate, null) { done ->
                if (split == null) {
                    // Premium accounts (or a message the splitter can't take apart) go to the server.
                    val id = server.richTranslator.translateRichMessage(request, done)
                    slot.cancel = { server.richTranslator.cancelRequest(id) }
                } else {
                    // Otherwise the texts of the message go to the translator and are written back.
                    val id = server.richTranslator.translateEntities(split.texts, request.to_lang) { response, error ->
                        val texts = (response as? TLRPC.TL_messages_translateResult)?.result
                        val translated = RichMessageSplitter().applyTexts(split, texts)
                        if (translated == null) {
                            done.run(null, error ?: TLRPC.TL_error().apply { text = "RICH_MESSAGE_TRANSLATION_FAILED" })
                        } else {
                            done.run(TLRPC.TL_messages_translatedRichMessage().apply { result.add(translated) }, null)
                        }
                    }
                    slot.cancel = { server.richTranslator.clearRequest(id) }
                }
            }
        }

        override fun translateText(slot: TaskSlot, messageObject: MessageObject, targetLanguage: String, date: Long, aiTranslatorId: Int?, onState: () -> Unit, delegate: RequestDelegate) {
            val source = messageObject.messageOwner?.message
            val request = TLRPC.TL_messages_translateText().apply {
                flags = flags or 2
                text.add(TLRPC.TL_textWithEntities().apply {
                    text = source ?: ""
                    messageObject.messageOwner?.entities?.let { entities.addAll(it) }
                })
                to_lang = targetLanguage
            }
            translate(slot, request, messageObject, date, aiTranslatorId, onState, delegate)
        }

        override fun translate(slot: TaskSlot, request: TLRPC.TL_messages_translateText, messageObject: MessageObject?, date: Long, aiTranslatorId: Int?, onState: () -> Unit, delegate: RequestDelegate) {
            queue(slot, this, delegate, null) { done ->
                onState()
                if (target == TargetType.AI) {
                    // The AI controller's requests go to the AI correction translator (one at a time).
                    val translator = server.localTranslator
                    val sent = translator.translateText(slot.id, request, aiTranslatorId ?: server.getAiTranslatorId(), object : TranslateCallback.TranslateResultCallback {
                        override fun onStarted() {}

                        override fun onResult(response: TLObject?, error: TLRPC.TL_error?) {
                            done.run(response, error)
                        }
                    })
                    if (!sent) {
                        done.run(null, TLRPC.TL_error().apply { text = "AI_TRANSLATION_BUSY" })
                    }
                    slot.cancel = { translator.clearTranslation(slot.id) }
                    return@queue
                }
                val id = server.textTranslator.translateEntities(request.text, request.to_lang, done)
                slot.cancel = { server.textTranslator.clearRequest(id) }
            }
        }

        override fun summarize(slot: TaskSlot, request: TLRPC.TL_messages_summarizeText, messageObject: MessageObject, summaryText: TLRPC.TL_textWithEntities?, translatorId: Int?, premium: Boolean, delegate: RequestDelegate) {
            queue(slot, this, delegate, null) { done ->
                if (summaryText != null && !premium) {
                    // The summary is already here: only its translation is asked for.
                    val id = server.summaryTranslator.translateEntities(summaryText, request.to_lang) { response, error ->
                        done.run((response as? TLRPC.TL_messages_translateResult)?.result?.firstOrNull() ?: response, error)
                    }
                    slot.cancel = { server.summaryTranslator.clearRequest(id) }
                } else {
                    val id = if (messageObject.messageOwner?.rich_message != null) {
                        server.summaryTranslator.summarizeRichText(request, done)
                    } else {
                        server.summaryTranslator.summarizeText(request, done)
                    }
                    slot.cancel = { server.summaryTranslator.cancelRequest(id) }
                }
            }
        }

        override fun translateFallback(slot: TaskSlot, request: TLRPC.TL_messages_translateText, messageObject: MessageObject?, fallbackTexts: List<TLRPC.TL_textWithEntities>?, date: Long, optionCode: Int?, premium: Boolean, delegate: RequestDelegate) {
            queue(slot, this, delegate, null) { done ->
                if (premium || fallbackTexts.isNullOrEmpty()) {
                    val id = server.textTranslator.translateText(request, done)
                    slot.cancel = { server.textTranslator.cancelRequest(id) }
                } else {
                    // Without the server route the texts go to the app's translator.
                    val id = server.textTranslator.translateEntities(ArrayList(fallbackTexts), request.to_lang, done)
                    slot.cancel = { server.textTranslator.clearRequest(id) }
                }
            }
        }
    }

    companion object {
        private val nextSlotId = AtomicLong()
    }
}

/** The strategies of this manager's controllers (AbstractTranslationController.createManager). */
val TranslationManager.translators: MessageTranslator.Registry
    get() = MessageTranslator.Registry(this)
