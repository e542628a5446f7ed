/*
 * Passes the locally filled page unchanged to the listener's success callback.
 */
package org.telegram.messenger

import app.ai.AiResultListener
import org.telegram.tgnet.TLRPC

suspend fun deliverFilledPage(
    requestCallBack: AiResultListener,
    fillToLocalData: TLRPC.WebPage
) {
    requestCallBack.success(fillToLocalData)
}
