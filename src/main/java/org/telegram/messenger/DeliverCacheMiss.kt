/*
 * Reports a missing cached page to the listener as a fixed error message.
 */
package org.telegram.messenger

import app.ai.AiResultListener

suspend fun deliverCacheMiss(requestCallBack: AiResultListener) {
    requestCallBack.onError("cached_page is null")
}
