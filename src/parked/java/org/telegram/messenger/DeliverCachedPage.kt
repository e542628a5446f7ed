/*
 * Passes the cached page unchanged to the listener's success callback.
 */
package org.telegram.messenger

import ai.AiResultListener
import org.telegram.tgnet.TLRPC

suspend fun deliverCachedPage(
    requestCallBack: AiResultListener,
    cachedWebPage: TLRPC.WebPage
) {
    requestCallBack.success(cachedWebPage)
}
