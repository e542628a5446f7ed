/*
 * Delivers an already cached web page unchanged to the callback's success handler.
 */
package org.telegram.messenger

import app.util.Callback
import org.telegram.tgnet.TLRPC

private fun CachedWebPageSuccess(
    requestCallBack: Callback,
    cacheWebPage: TLRPC.WebPage
) {
    requestCallBack.success(cacheWebPage)
}
