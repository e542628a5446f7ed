/*
 * Starts translation of a message's cached web page into the target language through the shared
 * translation manager's AI helper, wrapping the caller's listener and article manager in a
 * callback that receives the result.
 */
package org.telegram.messenger

import com.lanmerex.language.TranslationManager
import java.util.LinkedHashMap
import app.ai.AiResultListener

internal fun translateWebPageOfMessageObject4(
    messageObject: MessageObject,
    toLangValue: String,
    translationTextsToIds: LinkedHashMap<String, Int>,
    manager: ArticleTranslationManager,
    requestCallBack: AiResultListener,
    isNeedModify: Boolean
) {
    TranslationManager.getInstance().aiHelper.translateCachedPage(
        messageObject, toLangValue, translationTextsToIds, TranslateWebPageOfMessageObjectDelivery(
            manager, requestCallBack, translationTextsToIds, messageObject, isNeedModify, toLangValue
        )
    )
}
