/*
 * Adapts a pending request to TranslateResultDelegate. It exposes the request's fallback state and
 * passes each response or error to handleResponse, keyed by requestId.
 */
package com.lanmerex.language

import app.translate.TranslateResultDelegate
import app.translate.TranslationFallbackState

import kotlinx.coroutines.launch

import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

private class TranslationResponseCallback(
    private val pending: MessageTranslator.PendingRequest,
    private val messageTranslator: MessageTranslator,
) : TranslateResultDelegate {
    override val resultHandler: TranslationFallbackState = pending.fallback

    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // run returns at once, and the response is handled later in a coroutine launched on the
        // translator's scope.
        messageTranslator.scope.launch {
            messageTranslator.handleResponse(
                pending.requestId,
                response,
                error
            )
        }
    }
}
