package org.telegram.messenger

import org.telegram.tgnet.TLRPC
import app.util.Callback

/**
 * A null cacheWebPage is still delivered as success, not as an error.
 */
fun translateWebPageCached(requestCallBack: Callback<TLRPC.WebPage>, cacheWebPage: TLRPC.WebPage?) {
    requestCallBack.success(cacheWebPage)
}
