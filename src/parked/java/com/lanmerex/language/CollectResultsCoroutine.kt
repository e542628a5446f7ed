/*
 * Calls checkSource for each pending result and maps the slot id to its outcome. A thrown error is
 * reported and counted as false. When slot ids repeat, the last result wins.
 */
package com.lanmerex.language

private suspend fun collectResults(
    results: List<MessageTranslator.PendingResult>,
    messageTranslator: MessageTranslator,
): Map<Long, Boolean> {
    return results.associate { pending ->
        val id = pending.slot.id
        val success = try {
            messageTranslator.checkSource(
                pending.message,
                pending.slot,
                pending.requestId
            )
        } catch (error: Throwable) {
            messageTranslator.reportError(error)
            false
        }
        id to success
    }
}
