/*
 * Reports a cached web page to the listener as an immediate success.
 */
package org.telegram.messenger

import callback.AiResultListener
import org.telegram.tgnet.TLRPC

internal fun deliverCachedPage(requestCallBack: AiResultListener, cacheWebPage: TLRPC.WebPage) {
    requestCallBack.success(cacheWebPage)
}
