/*
 * Receives the translated strings for a message's web page, rebuilds the page in the manager's
 * coroutine scope and reports the outcome to the listener through the manager. Building the object
 * registers it with the manager. Every path then ends in exactly one of deliverError,
 * deliverContent or confirmDelivery on that same instance.
 */
package org.telegram.messenger

import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import app.ai.AiResultListener
import app.translate.ConfirmableCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TranslateWebPageOfMessageObjectDelivery(
    private val manager: ArticleTranslationManager,
    private val requestCallBack: AiResultListener,
    private val translationTextsToIds: LinkedHashMap<String, Int>,
    private val messageObject: MessageObject,
    private val isNeedModify: Boolean,
    private val toLangValue: String,
) : ConfirmableCallback() {
    init {
        // Registering in init means the manager knows this delivery before success or onError can
        // run on it.
        manager.connectDelivery(requestCallBack, this)
    }

    override fun onError(string: String?) {
        manager.deliverError(requestCallBack, this, string)
    }

    override fun success(result: Any?) {
        val data = result as ArrayList<String>?
        if (data == null) {
            manager.deliverError(requestCallBack, this, "translation content is null")
            return
        }
        // Inside the launch block, this refers to the coroutine scope, so the callback is captured
        // here first.
        val self = this
        manager.scope.launch {
            try {
                val webPage = messageObject.messageOwner.media.webpage
                val resultWebPage = manager.handleTranslationResult(
                    translationTextsToIds,
                    webPage,
                    isNeedModify,
                    toLangValue,
                    data
                )
                // The result goes back on the main dispatcher. A null page is still passed on,
                // with the flag set to false.
                withContext(Dispatchers.Main) {
                    manager.deliverContent(requestCallBack, self, resultWebPage, resultWebPage != null)
                }
            } catch (e: CancellationException) {
                // On cancellation the delivery is only confirmed, no result or error is sent
                self.confirmDelivery(null)
            } catch (e: Exception) {
                manager.logDeliveryFailure(e)
                manager.deliverError(requestCallBack, self, "handleTranslationResult failed")
            }
        }
    }
}
