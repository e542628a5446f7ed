/*
 * Builds translated copies of Instant View web pages and caches the translations per page and
 * language. fillData pairs the original texts with translated strings by position into a shared
 * map keyed by integer codes. It deep-copies the page and walks every block through
 * fillTextIntoBlock, where fillText swaps in a translation whenever a text's hashCode has one. The
 * map is then stored as JSON in the timeline database under a key built from the language and the
 * page id, and clearData runs last. fillToLocalData takes the same path from a map it is given.
 */
package org.telegram.messenger

import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanmerex.channel.TimelineDatabase
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.telegram.messenger.webpage.TextRecord
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.ArticleViewer
import prefs.AppPrefs
import util.MapFactory

class ArticleTranslationManager {

    /**
     * Records the copy under its source block in context.blockCopies before onCopy fills it, so
     * the mapping already exists while onCopy's nested copying runs; block meta is copied only
     * after onCopy.
     */
    private fun <T : TL_iv.PageBlock> registerBlockCopy(
        block: TL_iv.PageBlock,
        context: DeepCopyContext,
        copy: T,
        onCopy: (T) -> Unit = {}
    ): T {
        context.blockCopies[block] = copy
        onCopy(copy)
        copyPageBlockMeta(block, copy)
        return copy
    }

    private fun <T : TL_iv.RichText> registerRichTextCopy(
        text: TL_iv.RichText,
        context: DeepCopyContext,
        copy: T,
        onCopy: (T) -> Unit = {}
    ): T {
        // The copy is registered before its parentRichText is deep-copied through the same
        // context.
        context.richTextCopies[text] = copy
        onCopy(copy)
        copy.parentRichText = text.parentRichText?.let {
            deepCopyRichText(it, context)
        }
        return copy
    }

    private fun fillArticleViewerOrderedListItem(
        target: ArticleViewer.TL_pageBlockOrderedListItem,
        source: ArticleViewer.TL_pageBlockOrderedListItem,
        context: DeepCopyContext,
        parent: ArticleViewer.TL_pageBlockOrderedListParent? = null
    ) {
        target.isCheckbox = source.isCheckbox
        target.checked = source.checked
        // An explicitly passed parent wins, so items built by fillArticleViewerOrderedListParent
        // point at the new parent instead of copying source.parent again.
        target.parent = parent ?: (deepCopyBlock(source.parent, context) as? ArticleViewer.TL_pageBlockOrderedListParent)
        target.blockItem = deepCopyBlock(source.blockItem, context)
        target.textItem = deepCopyRichText(source.textItem, context)
        target.num = source.num
        // num and numLayout are assigned directly, not deep-copied.
        target.numLayout = source.numLayout
        target.index = source.index
    }

    /**
     * 填充填充orderedList列表父项
     *
     * @param target 目标
     * @param source 来源
     * @param context 上下文
     */
    private fun fillArticleViewerOrderedListParent(
        target: ArticleViewer.TL_pageBlockOrderedListParent,
        source: ArticleViewer.TL_pageBlockOrderedListParent,
        context: DeepCopyContext
    ) {
        target.pageBlockOrderedList = deepCopyBlock(source.pageBlockOrderedList, context) as? TL_iv.pageBlockOrderedList
        target.maxNumWidth = source.maxNumWidth
        target.lastMaxNumCalcWidth = source.lastMaxNumCalcWidth
        target.lastFontSize = source.lastFontSize
        target.level = source.level
        // Each nested item receives this target as its parent, tying the copied items to the
        // copied parent.
        source.items.forEach { nestedItem ->
            target.items.add(deepCopyArticleViewerOrderedListItem(nestedItem, context, target))
        }
    }

    /**
     * Held in the companion, so every instance shares one map: fillToLocalData replaces it
     * outright while fillToWebData adds to it.
     */
    companion object {
        // 按原文hashCode缓存译文
        private var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()

    }

    /**
     * The database instance is obtained on first use, which happens inside an IO block.
     */
    private val database by lazy {
        TimelineDatabase.getInstance(ApplicationLoader.applicationContext)
    }

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Serializes the whole map to JSON and stores it as a TextRecord whose languageCode field
     * carries the cache key, not a bare language code.
     */
    private suspend fun saveTranslatedTexts(toLanguage: String, pageId: Long, _allData: LinkedHashMap<Int, String>) {
        withContext(Dispatchers.IO) {
            val key = generateCacheKey("translated_texts_cache", toLanguage, pageId)
            val textsJson = Gson().toJson(_allData)
            val textRecord = TextRecord(
                languageCode = key,
                textsJson = textsJson
            )
            database.textDao().saveTexts(textRecord)
        }
    }

    private fun initializeSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = AppPrefs.globalPrefs()
        }
    }

    private suspend fun loadTranslatedTexts(toLanguage: String, pageId: Long): LinkedHashMap<Int, String>? {
        // 生成缓存键
        val key = generateCacheKey("translated_texts_cache", toLanguage, pageId)

        // 异步加载数据
        val textJson = withContext(Dispatchers.IO) {
            val textDao = database.textDao()
            textDao.loadTexts(key)?.textsJson
        }

        val gson = Gson()
        // Returns null when no record exists, when the JSON is empty, or when parsing fails, with
        // the failure logged.
        if (!TextUtils.isEmpty(textJson)) {
            try {
                val type = object : TypeToken<LinkedHashMap<Int, String>>() {}.type
                return gson.fromJson(textJson, type)
            } catch (e: Exception) {
                TLog.e("loadTranslatedTexts", "loadTranslatedTexts: ${e.localizedMessage}")
                return null
            }
        }

        return null
    }

    /**
     * Logs only the exception's class name and swallows any error raised while logging.
     */
    private fun logDeliveryFailure(e: Exception) {
        try {
            TLog.e("TranslationFallbackDelivery", "stage=article_rebuild type=${e.javaClass.simpleName}")
        } catch (e1: Exception) {
        }
    }

    /**
     * 填充填充数据
     *
     * @param pages 页面
     * @param targetText 目标语言
     * @param allData 所有数据
     */
    private suspend fun fillData(
        pages: TLRPC.WebPage,
        targetText: String,
        awaitingRevertOriginTextsToIds: LinkedHashMap<String, Int>,
        allData: MutableList<String>,
        isPreLoad: Boolean,
    ): TLRPC.WebPage {
        // 使用页面ID作为缓存键，如果ID为0则使用URL的hashCode
        val pageId = if (pages.id == 0L) {
            pages.url.hashCode().toLong()
        } else {
            pages.id
        }

        // The loaded map is only checked for absence or emptiness; its entries are not used here.
        val awaitingRevertOriginToIds = loadTranslatedTexts(targetText, pageId)
        TLog.d(
            "ArticleViewer",
            "saveOriginalTexts: ${awaitingRevertOriginTextsToIds.size}--awaitingRevertOriginTextsToIds--${originHashCodeAndTranslatedStr.size}--toLanguage--$targetText"
        )
        val finalText = fillToWebData(awaitingRevertOriginTextsToIds, allData, pages)

        // Saving happens when no cache exists for this language and page, or on preload; otherwise
        // an existing cache is left as it is.
        if (awaitingRevertOriginToIds == null || awaitingRevertOriginToIds.size == 0 || isPreLoad) {
            TLog.d("ArticleViewer", "awaitingRevertOriginTextsToIds: ${originHashCodeAndTranslatedStr.size}")
            val pageKey = if (pages.id == 0L) {
                pages.url.hashCode().toLong()
            } else {
                pages.id
            }
            saveTranslatedTexts(targetText, pageKey, originHashCodeAndTranslatedStr)
        }

        // 清空已存储的翻译数据
        clearData()

        return finalText
    }



    private fun fillText(text: String): String {
        // Looks up the translation by the text's hashCode and returns the text unchanged when
        // there is none.
        return originHashCodeAndTranslatedStr[text.hashCode()] ?: return text
    }

    private fun fillTextIntoRichText(richText: TL_iv.RichText) {
        fillTextIntoRichText(richText, TraversalContext())
    }

    private fun fillTextIntoBlock(block: TL_iv.PageBlock) {
        fillTextIntoBlock(block, TraversalContext())
    }

    // 辅助方法：用本地数据填充 TLRPC.WebPage
    private fun fillToLocalData(fetchedData: LinkedHashMap<Int, String>, page: TLRPC.WebPage): TLRPC.WebPage {
        val finalPage = deepCopyWebPage(page)
        // The map is assigned by reference, so later writes to the shared map also reach
        // fetchedData.
        originHashCodeAndTranslatedStr = fetchedData
        finalPage.cached_page?.let { cachedPage ->
            val context = TraversalContext()
            cachedPage.blocks.forEach { block ->
                fillTextIntoBlock(block, context)
            }
        }
        return finalPage
    }




    /**
     * 填充到网页数据
     *
     * @param awaitingRevertOriginToIds 等待恢复原源以IDs
     * @param allData 所有数据
     * @param page 页面
     * @return [TLRPC.WebPage]
     */
    private fun fillToWebData(
        awaitingRevertOriginToIds: LinkedHashMap<String, Int>,
        allData: MutableList<String>,
        page: TLRPC.WebPage
    ): TLRPC.WebPage {
        val finalPage = deepCopyWebPage(page)

        var index = 0
        // Pairing is by position: the n-th entry's value takes allData[n]. With three entries and
        // two translations, the third entry gets nothing and its text stays untranslated.
        MapFactory.of(awaitingRevertOriginToIds).onEach {
            val originCode = it.value
            if (index < allData.size) {
                val translatedString = allData[index]
                originHashCodeAndTranslatedStr[originCode] = translatedString
                index++
            }
        }

        finalPage.cached_page?.let { cachedPage ->
            val context = TraversalContext()
            cachedPage.blocks.forEach { block ->
                fillTextIntoBlock(block, context)
            }
        }

        return finalPage
    }



    /**
     * 获取key
     *
     * @param originText   原文
     * @param messageId    消息ID
     */
    private fun getKey(originText: String, messageId: Long): String {
        // Plain concatenation, so "abc" with message 12 gives "abc12".
        return "${originText}${messageId}"
    }


    /**
     * 生成缓存键名
     *
     * @param prefix 键名前缀
     * @param id 标识
     * @param pageId 页面ID
     * @return 缓存键名
     */
    private fun generateCacheKey(prefix: String, id: String, pageId: Long): String {
        // Plain concatenation, for example "translated_texts_cache", "en" and 42 give
        // "translated_texts_cacheen42".
        return "${prefix}${id}${pageId}"
    }
}
