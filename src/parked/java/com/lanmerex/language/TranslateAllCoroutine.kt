/*
 * Runs one translation request from start to finish. It translates the first task's message and
 * reads that message's rich message on the IO dispatcher. It then splits the rich message on the
 * main dispatcher. Finally it either sends an error through the callback or stores the split and
 * applies the results.
 */
package com.lanmerex.language

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

private suspend fun translateAll(
    messageTranslator: MessageTranslator,
    request: MessageTranslator.TranslationRequest,
) {
    // Only the first task in the map is processed; an empty map just finishes the slot and
    // returns.
    val task = request.tasks.values.firstOrNull()
    if (task == null) {
        messageTranslator.finishSlot(request)
        return
    }
    val translated = messageTranslator.translateMessage(
        task.message,
        task.slot,
        task.requestId
    )
    val target = try {
        if (!translated) {
            null
        } else {
            withContext(messageTranslator.ioDispatcher) {
                task.message.messageOwner?.rich_message
            }
        }
    } catch (error: Throwable) {
        // Every failure here, cancellation included, is reported and treated as "no rich message".
        messageTranslator.reportError(error)
        null
    }
    val split = try {
        withContext(messageTranslator.mainDispatcher) {
            messageTranslator.splitter.splitMessage(target)
        }
    } catch (error: Throwable) {
        // Unlike the read above, cancellation is rethrown here, so a cancelled coroutine stops
        // before it touches the request state.
        if (error is CancellationException) throw error
        messageTranslator.reportError(error)
        null
    }
    // The job is cleared first. A request that was cancelled, or that was replaced in activeTasks
    // under the same key, is then dropped without a callback.
    request.job = null
    if (request.cancelled || messageTranslator.activeTasks[request.key] !== request) {
        return
    }
    if (split == null || split.texts.isEmpty()) {
        // A true translated flag means the splitting step failed or gave no texts. A false flag
        // means translateMessage did not translate.
        val message = if (translated) {
            "RICH_MESSAGE_TRANSLATION_FAILED"
        } else {
            "TRANSLATION_SOURCE_CHANGED"
        }
        messageTranslator.notifyCallback(
            request.key,
            null,
            messageTranslator.createError(message)
        )
        return
    }
    request.splitResult = split
    messageTranslator.applyResults(
        request,
        MessageTranslator.SourceType.LANMEREX
    )
}
