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
        batch.markFlushing(true)
        // The runnables are copied into a list before switching dispatcher, and slots with a null
        // runnable are skipped.
        val actions = ArrayList<Runnable>()
        for (slot in batch.slots.values) {
            val action = slot.runnable
            if (action != null) {
                actions.add(action)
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
}
