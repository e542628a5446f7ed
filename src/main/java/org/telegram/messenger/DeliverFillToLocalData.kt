/*
 * Hands a locally filled web page straight to the listener as a success.
 */
package org.telegram.messenger

import app.ai.AiResultListener
import org.telegram.tgnet.TLRPC

internal fun deliverFillToLocalData(requestCallBack: AiResultListener, fillToLocalData: TLRPC.WebPage) {
    requestCallBack.success(fillToLocalData)
}
