/*
 * Fails a request at once by calling the callback with no response and an invalid-request error.
 */
package com.lanmerex.language

import org.telegram.tgnet.RequestDelegate

private suspend fun invalidRequest(
    callback: RequestDelegate,
    messageTranslator: MessageTranslator,
) {
    callback.run(
        null,
        messageTranslator.createError("TRANSLATION_REQUEST_INVALID")
    )
}
