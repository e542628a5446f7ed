/*
 * Reports a missing cached page to the callback as an error.
 */
package org.telegram.messenger

import app.util.Callback
import org.telegram.tgnet.TLRPC

private fun CachedPageNullError(
    requestCallBack: Callback
) {
    requestCallBack.onError("cached_page is null")
}
