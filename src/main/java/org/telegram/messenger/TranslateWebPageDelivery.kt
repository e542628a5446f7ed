/*
 * Receives a list of translated strings and turns it into a translated web page for the listener.
 * Constructing it registers the delivery with the manager. On success, work is launched in the
 * manager's scope, where handleTranslationResult builds the new page. The result then goes back
 * through the manager on the IO dispatcher. Every outcome passes this instance to the manager, as
 * content, as an error, or as confirmDelivery(null) on cancellation.
 */
package org.telegram.messenger

import app.translate.ConfirmableCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ai.AiResultListener
import org.telegram.tgnet.TLRPC
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

class TranslateWebPageDelivery(
    private val manager: ArticleTranslationManager,
    private val requestCallBack: AiResultListener,
    private val translationTextsToIds: LinkedHashMap<String, Int>,
    private val webpage: TLRPC.WebPage,
    private val toLangValue: String,
) : ConfirmableCallback() {

    /**
     * Runs at construction, so the manager links this delivery to the listener before either
     * callback can fire.
     */
    init {
        manager.connectDelivery(requestCallBack, this)
    }

    /**
     * The incoming message is dropped, and the listener always receives the same fixed text.
     */
    override fun onError(message: String?) {
        manager.deliverError(
            requestCallBack,
            this@TranslateWebPageDelivery,
            "checkWebPageTranslation failed"
        )
    }

    override fun success(result: Any?) {
        val list = result as ArrayList<String>?
        list?.let {
            // 异步
            manager.scope.launch {
                try {
                    val newWebPage = manager.handleTranslationResult(
                        translationTextsToIds,
                        webpage,
                        false,
                        toLangValue,
                        it
                    )
                    // 下面交给 IO 线程做
                    withContext(Dispatchers.IO) {
                        // A null page is reported as an error rather than as content.
                        if (newWebPage != null) {
                            manager.deliverContent(
                                requestCallBack,
                                this@TranslateWebPageDelivery,
                                newWebPage,
                                true
                            )
                        } else {
                            manager.deliverError(
                                requestCallBack,
                                this@TranslateWebPageDelivery,
                                "handleTranslationResult failed"
                            )
                        }
                    }
                } catch (e: CancellationException) {
                    // This catch must come before the Exception catch, because cancellation is
                    // also an Exception. Cancellation only confirms the delivery with null and is
                    // not reported as a failure.
                    confirmDelivery(null)
                } catch (e: Exception) {
                    manager.logDeliveryFailure(e)
                    manager.deliverError(
                        requestCallBack,
                        this@TranslateWebPageDelivery,
                        "handleTranslationResult failed"
                    )
                }
            }
        } ?: run {
            // A null list counts as an error, and no coroutine is launched.
            manager.deliverError(
                requestCallBack,
                this@TranslateWebPageDelivery,
                "translation content is null"
            )
        }
    }
}
