/*
 * Translates a web page through the AI translation controller and returns the translated page
 * through requestCallBack. The texts the controller returns go to the manager's
 * handleTranslationResult inside the manager's coroutine scope. Both the success and failure
 * outcomes are delivered to requestCallBack on the main thread.
 */
package org.telegram.messenger

import com.lanmerex.language.TranslationController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.tgnet.TLRPC
import app.util.Callback

fun translateWebPageWithAi(
    webpage: TLRPC.WebPage,
    toLangValue: String,
    translationTextsToIds: LinkedHashMap<String, Int?>,
    manager: ArticleTranslationManager,
    requestCallBack: Callback<TLRPC.WebPage>
) {
    TranslationController.getDefaultInstance().getAiController().translateWebPage(
        webpage,
        toLangValue,
        translationTextsToIds,
        object : Callback<ArrayList<String>> {
            override fun success(texts: ArrayList<String>?) {
                if (texts != null) {
                    // Work after the controller responds runs in the manager's scope, so it
                    // follows that scope's lifecycle.
                    manager.scope.launch {
                        val webpageWithTranslation = manager.handleTranslationResult(
                            translationTextsToIds,
                            webpage,
                            false,
                            toLangValue,
                            texts
                        )

                        // Deliver the result on the main thread.
                        withContext(Dispatchers.Main) {
                            // A null result from handleTranslationResult is reported as an error,
                            // not a success.
                            if (webpageWithTranslation != null) {
                                requestCallBack.success(webpageWithTranslation)
                            } else {
                                requestCallBack.onError("handleTranslationResult failed")
                            }
                        }
                    }
                }
            }

            // The controller's error text is not forwarded, so callers get a fixed message on the
            // UI thread.
            override fun onError(error: String?) {
                AndroidUtilities.runOnUIThread {
                    requestCallBack.onError("checkWebPageTranslation failed")
                }
            }
        }
    )
}
