/*
 * Translates a message's web page through the AI translation controller and returns the rebuilt
 * page to the caller. Errors are forwarded on the UI thread. On success, handleTranslationResult
 * runs in the manager's coroutine scope with the returned strings and the text-to-id map, and the
 * resulting page reaches the callback on the main dispatcher.
 */
package org.telegram.messenger

import app.util.Callback
import com.lanmerex.language.TranslationController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.tgnet.TLRPC

private fun TranslateWebPageTranslation(
    manager: ArticleTranslationManager,
    messageObject: MessageObject,
    toLangValue: String,
    translationTextsToIds: LinkedHashMap<String, Int>,
    isNeedModify: Boolean,
    requestCallBack: Callback<TLRPC.WebPage?>
) {
    TranslationController.getDefaultInstance().getAiController().translateMessageMedia(
        messageObject, toLangValue, translationTextsToIds, object : Callback<ArrayList<String?>?> {
            override fun onError(s: String?) {
                AndroidUtilities.runOnUIThread(Runnable { requestCallBack.onError(s) })
            }

            override fun success(list: ArrayList<String?>?) {
                // A null result list returns early, so requestCallBack gets neither success nor
                // error.
                if (list == null) return
                manager.scope.launch {
                    val page =
                        messageObject.messageOwner.media.webpage
                    val page2 = manager.handleTranslationResult(
                        translationTextsToIds, page, isNeedModify, toLangValue, list
                    )
                    withContext(Dispatchers.Main) {
                        requestCallBack.success(page2)
                    }
                }
            }
        })
}
