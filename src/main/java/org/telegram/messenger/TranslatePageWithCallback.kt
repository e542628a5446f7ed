/*
 * Sends a web page and its text-to-id map to the AI helper for translation, with a
 * TranslatePageCallback bound to the manager, listener and target language to receive the result.
 */
package org.telegram.messenger

import java.util.LinkedHashMap
import app.ai.AiResultListener
import org.telegram.tgnet.TLRPC
import com.lanmerex.language.TranslationManager

internal fun translatePageWithCallback(
    manager: ArticleTranslationManager,
    webPage: TLRPC.WebPage,
    toLangValue: String,
    translationTextsToIds: LinkedHashMap<String, Int>,
    requestCallBack: AiResultListener,
) {
    TranslationManager.getInstance().aiHelper.translatePage(webPage, toLangValue, translationTextsToIds, TranslateWebPageDelivery(manager, requestCallBack, translationTextsToIds, webPage, toLangValue))
}
