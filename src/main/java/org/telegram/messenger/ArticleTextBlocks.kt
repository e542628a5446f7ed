/*
 * The translate step of ArticleTranslationManager: the texts gathered from an article go to the
 * translation manager's article helper (translateText in batches), and the translated strings come
 * back to the manager, which builds the translated page and delivers it to the caller's listener.
 */
package org.telegram.messenger

import app.ai.AiResultListener
import app.translate.ConfirmableCallback
import com.lanmerex.language.TranslationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.tgnet.TLRPC

/** Translates the texts of a web page's article (texts keyed by the string, valued by its hash). */
internal fun translateTextBlocks(
    webpage: TLRPC.WebPage,
    toLangValue: String,
    textsToIds: LinkedHashMap<String, Int>,
    manager: ArticleTranslationManager,
    listener: AiResultListener
) {
    TranslationManager.getInstance().aiHelper.translatePage(
        webpage, toLangValue, helperEntries(textsToIds),
        ArticlePageDelivery(manager, listener, textsToIds, toLangValue, false) { webpage }
    )
}

/**
 * Translates the article of a message's web page. The page is read again when the answer comes,
 * so a message that lost its page meanwhile ends in an error.
 */
internal fun translateMessageTextBlocks(
    messageObject: MessageObject,
    toLangValue: String,
    textsToIds: LinkedHashMap<String, Int>,
    manager: ArticleTranslationManager,
    listener: AiResultListener,
    isNeedModify: Boolean
) {
    TranslationManager.getInstance().aiHelper.translateCachedPage(
        messageObject, toLangValue, helperEntries(textsToIds),
        ArticlePageDelivery(manager, listener, textsToIds, toLangValue, isNeedModify) {
            messageObject.messageOwner?.media?.webpage
        }
    )
}

/** The helper sends the keys in order; the values only carry each text's hash along. */
private fun helperEntries(textsToIds: LinkedHashMap<String, Int>): LinkedHashMap<String, String> {
    val entries = LinkedHashMap<String, String>()
    for ((text, id) in textsToIds) {
        entries[text] = id.toString()
    }
    return entries
}

/**
 * Receives the translated strings (in the order the texts were sent), has the manager write them
 * into a copy of the page, and reports the page or an error through the manager's delivery.
 */
private class ArticlePageDelivery(
    private val manager: ArticleTranslationManager,
    private val listener: AiResultListener,
    private val textsToIds: LinkedHashMap<String, Int>,
    private val toLangValue: String,
    private val isNeedModify: Boolean,
    private val page: () -> TLRPC.WebPage?
) : ConfirmableCallback() {

    init {
        manager.connectDelivery(listener, this)
    }

    override fun success(result: Any?) {
        val texts = (result as? List<*>)?.map { it.toString() }
        if (texts == null) {
            manager.deliverError(listener, this, "translation content is null")
            return
        }
        val delivery = this
        manager.scope.launch {
            val webPage = page()
            val translated = if (webPage == null) null else manager.handleTranslationResult(
                textsToIds, webPage, isNeedModify, toLangValue, texts
            )
            withContext(Dispatchers.Main) {
                if (translated != null) {
                    manager.deliverContent(listener, delivery, translated, true)
                } else {
                    manager.deliverError(listener, delivery, "handleTranslationResult failed")
                }
            }
        }
    }

    override fun onError(message: String?) {
        manager.deliverError(listener, this, message ?: "translation failed")
    }
}
