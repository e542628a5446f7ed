package org.telegram.messenger

import org.telegram.tgnet.TLRPC
import app.util.Callback

/**
 * A missing cached page is reported only through onError, with a fixed message.
 */
fun translateWebPageCacheMissing(requestCallBack: Callback<TLRPC.WebPage>) {
    requestCallBack.onError("cached_page is null")
}
