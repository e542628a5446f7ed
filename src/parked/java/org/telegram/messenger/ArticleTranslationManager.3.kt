/*
 * Translates a web page's cached instant-view article into a target language and reports the
 * result through an AiResultListener. A request works from either a TLRPC.WebPage or a
 * MessageObject's page, and runs on an IO coroutine. It first loads stored translated texts for
 * the language and page id. If any exist, it builds a translated page once, keeps it in a shared
 * LRU under getKey, and returns it on the main thread. Otherwise it walks the cached_page blocks
 * to collect texts and hands them, with this manager, to a translate call on the main thread.
 */
package org.telegram.messenger

import android.content.SharedPreferences
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.tgnet.TLRPC
import translation.AiResultListener

class ArticleTranslationManager {

    companion object {
        /**
         * Lives in the companion, so every manager instance shares it; it holds at most 100
         * translated pages, keyed by language and page id through getKey.
         */
        var originAndTranslatedWebPageMapCache = CacheUtils.LruCache<String, TLRPC.WebPage>(100)
    }

    /**
     * All translation work is launched here on the IO dispatcher; listener calls are switched to
     * the main thread with withContext.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Filled lazily by initializeSharedPreferences, which every getter and setter below calls
     * before using it.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Fills a page only when the counts match: 3 translations for 3 collected texts go to
     * fillData, while 2 for 3 return null, so a partial result never produces a page.
     */
    suspend fun handleTranslationResult(
        untranslatedTextsToIds: LinkedHashMap<String, Int>,
        webpage: TLRPC.WebPage,
        isNeedSourceLanguageRecognition: Boolean,
        mLanguageValue: String,
        extractTranslateContent: List<String>
    ): TLRPC.WebPage? {
        TLog.d("ArticleViewer", "filterContent: untranslatedTextsToIds--${untranslatedTextsToIds.size}--content--${extractTranslateContent.size}")
        return if (extractTranslateContent.size == untranslatedTextsToIds.size) {
            fillData(
                webpage, mLanguageValue, untranslatedTextsToIds,
                extractTranslateContent, isNeedSourceLanguageRecognition
            )
        } else {
            null
        }
    }

    fun isAutoTranslatePreview(): Boolean {
        initializeSharedPreferences()
        // Preview auto-translation defaults to on when unset, while web-link auto-translation
        // below defaults to off.
        return sharedPreferences!!.getBoolean("is_auto_translate_preview", true)
    }

    fun isAutoTranslateWebLink(): Boolean {
        initializeSharedPreferences()
        return sharedPreferences!!.getBoolean("is_auto_translate_weblink", false)
    }

    fun setAutoTranslatePreview(value: Boolean) {
        initializeSharedPreferences()
        // apply() commits the change to disk asynchronously.
        sharedPreferences!!.edit().putBoolean("is_auto_translate_preview", value).apply()
    }

    fun setAutoTranslateWebLink(value: Boolean) {
        initializeSharedPreferences()
        sharedPreferences!!.edit().putBoolean("is_auto_translate_weblink", value).apply()
    }

    fun translateWebPage(
        webpage: TLRPC.WebPage,
        toLangValue: String,
        requestCallBack: AiResultListener
    ) {
        scope.launch {
            clearData()
            // Pages with id 0 fall back to the URL hash, e.g. a hashCode of -5 gives webId -5L;
            // the same id keys both the stored texts and the LRU entry.
            val webId = if (webpage.id == 0L) webpage.url.hashCode().toLong() else webpage.id
            val cachedTexts = loadTranslatedTexts(toLangValue, webId)
            val textsToTranslate = LinkedHashMap<String, Int>()
            if (!cachedTexts.isNullOrEmpty()) {
                TLog.d("ArticleViewer", "translateWebPageOfMessageObject: has cache data")
                val cachedPage = originAndTranslatedWebPageMapCache[getKey(toLangValue, webId)]
                // The first hit after stored texts load builds the page and caches it, so later
                // requests for the same language and page skip fillToLocalData.
                if (cachedPage == null) {
                    val translatedPage = fillToLocalData(cachedTexts, webpage)
                    originAndTranslatedWebPageMapCache[getKey(toLangValue, webId)] = translatedPage
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.onSuccess(translatedPage)
                    }
                } else {
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.onSuccess(cachedPage)
                    }
                }
            } else {
                TLog.d(
                    "ArticleViewer",
                    "translateWebPage: toLangValue--${toLangValue}--secondLevelPageTranslationTextsToIds--${textsToTranslate.size}"
                )
                val pageText = webpage.cached_page
                // Without cached_page there are no blocks to extract, so the listener gets an
                // error and nothing is translated.
                if (pageText == null) {
                    withContext(Dispatchers.Main) {
                        requestCallBack.onError("thirdLevelBlock is null")
                    }
                    return@launch
                }
                val pageTextList = pageText.blocks
                // The traversal context writes into textsToTranslate, so after the loop the map
                // holds the page's texts in block order.
                val context = TraversalContext(texts = textsToTranslate)
                pageTextList.forEach { extractTextFromBlock(it, context) }
                withContext(Dispatchers.Main) {
                    translateTextBlocks(
                        webpage,
                        toLangValue,
                        textsToTranslate,
                        this@ArticleTranslationManager,
                        requestCallBack
                    )
                }
            }
        }
    }

    fun translateWebPageOfMessageObject(
        isNeedModify: Boolean,
        messageObject: MessageObject,
        toLangValue: String ,
        requestCallBack: AiResultListener
    ) {
        // This check runs on the caller's thread, so this error is delivered synchronously rather
        // than on the main thread.
        if (messageObject.messageOwner?.media?.webpage == null) {
            requestCallBack.onError("webpage is null")
            return
        }
        scope.launch {
            clearData()
            val loadedPage = messageObject.messageOwner.media.webpage
            val cachedTexts = loadTranslatedTexts(
                toLangValue,
                if (loadedPage.id == 0L) loadedPage.url.hashCode().toLong() else loadedPage.id
            )
            // The message may have lost its web page while the cache was loading
            val webPage = messageObject.messageOwner?.media?.webpage ?: return@launch
            // The page is read again after loading, so the cache key can use a different id than
            // the one used to load the texts.
            val webId = if (webPage.id == 0L) webPage.url.hashCode().toLong() else webPage.id
            val textsToTranslate = LinkedHashMap<String, Int>()
            // isNeedModify forces re-extraction and a fresh translation even when stored texts
            // exist.
            if (!cachedTexts.isNullOrEmpty() && !isNeedModify) {
                TLog.d("ArticleViewer", "translateWebPageOfMessageObject: has cache data")
                val cachedPage = originAndTranslatedWebPageMapCache[getKey(toLangValue, webId)]
                if (cachedPage == null) {
                    val translatedPage = fillToLocalData(cachedTexts, webPage)
                    originAndTranslatedWebPageMapCache[getKey(toLangValue, webId)] = translatedPage
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.onSuccess(translatedPage)
                    }
                } else {
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.onSuccess(cachedPage)
                    }
                }
            } else {
                TLog.d(
                    "ArticleViewer",
                    "checkBlockTranslation: toLangValue--${toLangValue}--originalTextsToIds--${textsToTranslate.size}"
                )
                val pageText = webPage.cached_page
                if (pageText == null) {
                    withContext(Dispatchers.Main) {
                        requestCallBack.onError("webpage is null")
                    }
                    return@launch
                }
                val pageTextList = pageText.blocks
                TLog.d("ArticleViewer", "extractTextFromWebPage: blocks--${pageTextList.size}")
                val context = TraversalContext(texts = textsToTranslate)
                pageTextList.forEach { extractTextFromBlock(it, context) }
                withContext(Dispatchers.Main) {
                    // isNeedModify is passed on, so the translate step sees the same flag that
                    // bypassed the cache.
                    translateMessageTextBlocks(
                        messageObject,
                        toLangValue,
                        textsToTranslate,
                        this@ArticleTranslationManager,
                        requestCallBack,
                        isNeedModify
                    )
                }
            }
        }
    }


}
