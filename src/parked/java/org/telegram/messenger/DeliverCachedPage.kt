/*
 * Passes the cached page unchanged to the listener's success callback.
 */
/*
 * Reports a cached web page to the listener as an immediate success.
 */
package org.telegram.messenger

import ai.AiResultListener
import org.telegram.tgnet.TLRPC
import callback.AiResultListener as CallbackAiResultListener

suspend fun deliverCachedPage(
    requestCallBack: AiResultListener,
    cachedWebPage: TLRPC.WebPage
) {
    requestCallBack.success(cachedWebPage)
}

internal fun deliverCachedPage(requestCallBack: CallbackAiResultListener, cacheWebPage: TLRPC.WebPage) {
    requestCallBack.success(cacheWebPage)
}
