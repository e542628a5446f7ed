package org.telegram.messenger

import org.telegram.tgnet.TLRPC
import app.util.Callback

/**
 * Passes the page to the callback unchanged, on the calling thread.
 */
fun translateWebPageSuccess(requestCallBack: Callback<TLRPC.WebPage>, page: TLRPC.WebPage) {
    requestCallBack.success(page)
}
