/*
 * Fails the listener with a fixed message when no cached page exists.
 */
package org.telegram.messenger

import app.ai.AiResultListener

internal fun deliverCachedPageMissing(requestCallBack: AiResultListener) {
    requestCallBack.onError("cached_page is null")
}
