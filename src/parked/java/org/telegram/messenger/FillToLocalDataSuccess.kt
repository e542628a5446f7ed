/*
 * Passes a web page filled from local data to a nullable-WebPage callback.
 */
package org.telegram.messenger

import app.util.Callback
import org.telegram.tgnet.TLRPC

private fun FillToLocalDataSuccess(
    requestCallBack: Callback<TLRPC.WebPage?>,
    fillToLocalData: TLRPC.WebPage
) {
    requestCallBack.success(fillToLocalData)
}
