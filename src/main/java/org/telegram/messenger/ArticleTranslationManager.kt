/*
 * Builds copies of instant-view articles that can be changed without altering the source tree, and
 * gathers the strings to translate, keyed by their hash code. The deep copy walks web pages, page
 * blocks, rich text, lists, tables and captions, and passes a DeepCopyContext down each recursive
 * call. Text gathering fills a TraversalContext the same way. Two companion maps hold translations
 * for the whole process and are shared by all instances. Results go to an AiResultListener, and a
 * DeliveryRequestDelegate learns the outcome either directly or through a ConfirmableCallback
 * observer wired by connectDelivery.
 */
package org.telegram.messenger

import app.ai.AiResultListener
import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.lanmerex.channel.TimelineDatabase
import app.db.migration.TimelineDatabaseHolder
import app.translate.ConfirmableCallback
import app.translate.DeliveryRequestDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.ArticleViewer
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.withContext
import org.telegram.messenger.webpage.TextRecord
import lanmerex.prefs.LanmerexPrefs as AppPrefs
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import org.telegram.tgnet.tl.TL_iv.Page
import org.telegram.tgnet.tl.TL_iv.PageBlock
import org.telegram.tgnet.tl.TL_iv.RichText
import org.telegram.tgnet.tl.TL_iv.TL_page
import org.telegram.tgnet.tl.TL_iv.TL_pageFull_layer67
import org.telegram.tgnet.tl.TL_iv.TL_pageFull_layer82
import org.telegram.tgnet.tl.TL_iv.TL_pagePart_layer67
import org.telegram.tgnet.tl.TL_iv.TL_pagePart_layer82
import org.telegram.tgnet.tl.TL_iv.TL_page_layer110
import org.telegram.tgnet.tl.TL_iv.TL_page_layer88
import org.telegram.tgnet.tl.TL_iv.textAnchor
import org.telegram.tgnet.tl.TL_iv.textAutoEmail
import org.telegram.tgnet.tl.TL_iv.textAutoPhone
import org.telegram.tgnet.tl.TL_iv.textAutoUrl
import org.telegram.tgnet.tl.TL_iv.textBankCard
import org.telegram.tgnet.tl.TL_iv.textBold
import org.telegram.tgnet.tl.TL_iv.textBotCommand
import org.telegram.tgnet.tl.TL_iv.textCashtag
import org.telegram.tgnet.tl.TL_iv.textConcat
import org.telegram.tgnet.tl.TL_iv.textCustomEmoji
import org.telegram.tgnet.tl.TL_iv.textDate
import org.telegram.tgnet.tl.TL_iv.textEmail
import org.telegram.tgnet.tl.TL_iv.textEmpty
import org.telegram.tgnet.tl.TL_iv.textFixed
import org.telegram.tgnet.tl.TL_iv.textHashtag
import org.telegram.tgnet.tl.TL_iv.textImage
import org.telegram.tgnet.tl.TL_iv.textItalic
import org.telegram.tgnet.tl.TL_iv.textMarked
import org.telegram.tgnet.tl.TL_iv.textMath
import org.telegram.tgnet.tl.TL_iv.textMention
import org.telegram.tgnet.tl.TL_iv.textMentionName
import org.telegram.tgnet.tl.TL_iv.textPhone
import org.telegram.tgnet.tl.TL_iv.textPlain
import org.telegram.tgnet.tl.TL_iv.textSpoiler
import org.telegram.tgnet.tl.TL_iv.textStrike
import org.telegram.tgnet.tl.TL_iv.textSubscript
import org.telegram.tgnet.tl.TL_iv.textSuperscript
import org.telegram.tgnet.tl.TL_iv.textUnderline
import org.telegram.tgnet.tl.TL_iv.textUrl
import org.telegram.ui.Components.MarkdownParser.TextStyle
import java.util.LinkedHashMap
import app.util.Callback

/**
 * Every instance shares the companion caches, so clearing them through one manager affects all
 * managers.
 */
class ArticleTranslationManager {

    /**
     * Held in the companion, so every instance shares one map: fillToLocalData replaces it
     * outright while fillToWebData adds to it.
     */
    /**
     * The cache sits in the companion, so it is shared by all instances and lives as long as the
     * class. Only the hash of the original is kept as the key, so a lookup matches any string
     * whose hashCode equals it. LinkedHashMap keeps entries in insertion order.
     */
	companion object {
		@SuppressLint("StaticFieldLeak")
		private const val IS_AUTO_TRANSLATE_PREVIEW = "is_auto_translate_preview"
		private const val IS_AUTO_TRANSLATE_WEBLINK = "is_auto_translate_weblink"
		private const val PREFIX_TRANSLATED_TEXTS = "translated_texts_cache"



        /**
         * This lives in the companion, so every instance shares one map; a plain HashMap is not
         * synchronized, so a run touches it and originHashCodeAndTranslatedStr only while holding
         * mapLock.
         */
        var originAndTranslatedWebPageMapCache = HashMap<String, TLRPC.WebPage>()
        /**
         * Iteration follows insertion order, and putting an existing key again keeps that key's
         * original position.
         */
        var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()

        /** Held by each translation run, so concurrent runs take turns with the shared maps. */
        private val mapLock = Mutex()
	}

	/**
	 * Resolved on first access, so creating a manager does not open the database.
	 */
	internal val database: TimelineDatabase by lazy {
		TimelineDatabaseHolder.getDefaultDatabase()
	}

    /**
     * Filled lazily by initializeSharedPreferences, which every getter and setter below calls
     * before using it.
     */
	private var sharedPreferences: SharedPreferences? = null

	/**
	 * Empties only the hash-to-translation map and leaves the web page cache intact. Because the
	 * map lives in the companion, this clears it for every instance.
	 */
	private fun clearData() {
		originHashCodeAndTranslatedStr.clear()
	}

	/**
	 * For a ConfirmableCallback, registers an observer that forwards each delivery result to the
	 * delegate. deliverContent and deliverError skip confirmation for confirmable callbacks, so
	 * for them this observer is the delegate's only source of confirmation here.
	 */
	internal fun connectDelivery(callback: AiResultListener, delegate: DeliveryRequestDelegate) {
		if (callback is ConfirmableCallback) {
			callback.observeDelivery {
				delegate.confirmDelivery(it)
			}
		}
	}

	/**
	 * Copies the shared position and layout fields (grouping, nesting level, quote levels, cached
	 * size) from one block to another. Block-specific content is left untouched.
	 */
	private fun copyPageBlockMeta(source: TL_iv.PageBlock, target: TL_iv.PageBlock) {
		target.first = source.first
		target.bottom = source.bottom
		target.level = source.level
		target.quoteLevels = source.quoteLevels
		target.mid = source.mid
		target.groupId = source.groupId
		target.thumb = source.thumb
		target.thumbObject = source.thumbObject
		target.cachedWidth = source.cachedWidth
		target.cachedHeight = source.cachedHeight
	}

	/**
	 * Acts only when both pages are the same kind: NotModified pairs copy the view count and
	 * Pending pairs copy the date. Any other pairing does nothing.
	 */
	private fun copyWebPageSpecificFields(source: TLRPC.WebPage, target: TLRPC.WebPage) {
		when {
			source is TLRPC.TL_webPageNotModified && target is TLRPC.TL_webPageNotModified -> {
				target.cached_page_views = source.cached_page_views
			}

			source is TLRPC.TL_webPagePending && target is TLRPC.TL_webPagePending -> {
				target.date = source.date
			}
		}
	}

	/**
	 * Returns an empty instance of the source's concrete class, falling back to TL_webPage for
	 * unlisted types. Kotlin's when takes the first matching branch, so a layered type that
	 * subclasses a plainer one must stay above it.
	 */
	private fun createWebPageInstance(source: TLRPC.WebPage): TLRPC.WebPage {
		return when (source) {
            is TLRPC.TL_webPage_layer107 -> TLRPC.TL_webPage_layer107()
            is TLRPC.TL_webPage_layer104 -> TLRPC.TL_webPage_layer104()
            is TLRPC.TL_webPage_old -> TLRPC.TL_webPage_old()
            is TLRPC.TL_webPageEmpty_layer165 -> TLRPC.TL_webPageEmpty_layer165()
            is TLRPC.TL_webPageEmpty -> TLRPC.TL_webPageEmpty()
            is TLRPC.TL_webPageUrlPending -> TLRPC.TL_webPageUrlPending()
            is TLRPC.TL_webPagePending_layer165 -> TLRPC.TL_webPagePending_layer165()
            is TLRPC.TL_webPagePending -> TLRPC.TL_webPagePending()
            is TLRPC.TL_webPageNotModified_layer110 -> TLRPC.TL_webPageNotModified_layer110()
            is TLRPC.TL_webPageNotModified -> TLRPC.TL_webPageNotModified()
            is TLRPC.TL_webPage_layer58 -> TLRPC.TL_webPage_layer58()
            else -> TLRPC.TL_webPage()
		}
	}

	/**
	 * Wraps fillArticleViewerListItem around a new item. Pass copiedParent when copying from
	 * inside a parent so the item links to that copy.
	 */
	private fun deepCopyArticleViewerListItem(
		source: ArticleViewer.TL_pageBlockListItem,
		context: DeepCopyContext,
		copiedParent: ArticleViewer.TL_pageBlockListParent? = null,
	): ArticleViewer.TL_pageBlockListItem {
		val copy = ArticleViewer.TL_pageBlockListItem()
		fillArticleViewerListItem(copy, source, context, copiedParent)
		return copy
	}

	/**
	 * The ordered-list counterpart of the list-item copy, delegating to
	 * fillArticleViewerOrderedListItem.
	 */
	private fun deepCopyArticleViewerOrderedListItem(
		source: ArticleViewer.TL_pageBlockOrderedListItem,
		context: DeepCopyContext,
		copiedParent: ArticleViewer.TL_pageBlockOrderedListParent? = null,
	): ArticleViewer.TL_pageBlockOrderedListItem {
		val copy = ArticleViewer.TL_pageBlockOrderedListItem()
		fillArticleViewerOrderedListItem(copy, source, context, copiedParent)
		return copy
	}

	// Overloads below start the copy with a fresh context
	private fun deepCopyBlock(source: TL_iv.PageBlock): TL_iv.PageBlock? {
		return deepCopyBlock(source, DeepCopyContext())
	}

	private fun deepCopyPage(source: TL_iv.Page): TL_iv.Page? {
		return deepCopyPage(source, DeepCopyContext())
	}

	/**
	 * Never returns null: a null source yields a caption whose text and credit are both textEmpty,
	 * so readers of the copy need no null checks.
	 */
	private fun deepCopyPageCaption(
		source: TL_iv.PageCaption?,
		context: DeepCopyContext,
	): TL_iv.PageCaption {
		return TL_iv.PageCaption().apply {
			if (source != null) {
				text = deepCopyRichText(source.text, context)
				credit = deepCopyRichText(source.credit, context)
			} else {
				text = TL_iv.textEmpty()
				credit = TL_iv.textEmpty()
			}
		}
	}

	/**
	 * Keeps the exact subclass, testing the layer226 variants first, and copies flags and checkbox
	 * state. For a blocks item, blocks whose copy returns null are dropped, so two source blocks
	 * with one failing give a one-block copy. An unrecognised item type becomes a text item with
	 * empty text.
	 */
	private fun deepCopyPageListItem(
		source: TL_iv.PageListItem,
		context: DeepCopyContext,
	): TL_iv.PageListItem {
		return when (source) {
			is TL_iv.TL_pageListItemText -> {
				val copy = when (source) {
					is TL_iv.TL_pageListItemText_layer226 -> TL_iv.TL_pageListItemText_layer226()
					else -> TL_iv.TL_pageListItemText()
				}
				copy.flags = source.flags
				copy.checkbox = source.checkbox
				copy.checked = source.checked
				copy.text = deepCopyRichText(source.text, context)
				copy
			}

			is TL_iv.TL_pageListItemBlocks -> {
				val copy = when (source) {
					is TL_iv.TL_pageListItemBlocks_226 -> TL_iv.TL_pageListItemBlocks_226()
					else -> TL_iv.TL_pageListItemBlocks()
				}
				copy.flags = source.flags
				copy.checkbox = source.checkbox
				copy.checked = source.checked
				source.blocks.forEach { block ->
					deepCopyBlock(block, context)?.let { copy.blocks.add(it) }
				}
				copy
			}

			else -> TL_iv.TL_pageListItemText().apply {
				text = TL_iv.textEmpty()
			}
		}
	}

	/**
	 * Mirrors deepCopyPageListItem, including dropping blocks that fail to copy and the empty-text
	 * fallback, and also carries num, value and type unchanged.
	 */
	private fun deepCopyPageListOrderedItem(
		source: TL_iv.PageListOrderedItem,
		context: DeepCopyContext,
	): TL_iv.PageListOrderedItem {
		return when (source) {
			is TL_iv.TL_pageListOrderedItemText -> {
				val copy = when (source) {
					is TL_iv.TL_pageListOrderedItemText_layer226 -> TL_iv.TL_pageListOrderedItemText_layer226()
					else -> TL_iv.TL_pageListOrderedItemText()
				}
				copy.flags = source.flags
				copy.checkbox = source.checkbox
				copy.checked = source.checked
				copy.num = source.num
				copy.value = source.value
				copy.type = source.type
				copy.text = deepCopyRichText(source.text, context)
				copy
			}

			is TL_iv.TL_pageListOrderedItemBlocks -> {
				val copy = when (source) {
					is TL_iv.TL_pageListOrderedItemBlocks_layer226 -> TL_iv.TL_pageListOrderedItemBlocks_layer226()
					else -> TL_iv.TL_pageListOrderedItemBlocks()
				}
				copy.flags = source.flags
				copy.checkbox = source.checkbox
				copy.checked = source.checked
				copy.num = source.num
				copy.value = source.value
				copy.type = source.type
				source.blocks.forEach { block ->
					deepCopyBlock(block, context)?.let { copy.blocks.add(it) }
				}
				copy
			}

			else -> TL_iv.TL_pageListOrderedItemText().apply {
				text = TL_iv.textEmpty()
			}
		}
	}

	/**
	 * A flat field copy with no nested rich text, so it needs no context. A null source gives a
	 * default-constructed article.
	 */
	private fun deepCopyRelatedArticle(
		source: TL_iv.pageRelatedArticle?,
	): TL_iv.pageRelatedArticle {
		return TL_iv.pageRelatedArticle().apply {
			if (source != null) {
				flags = source.flags
				url = source.url
				webpage_id = source.webpage_id
				title = source.title
				description = source.description
				photo_id = source.photo_id
				author = source.author
				published_date = source.published_date
			}
		}
	}

	private fun deepCopyRichText(source: TL_iv.RichText): TL_iv.RichText? {
		return deepCopyRichText(source, DeepCopyContext())
	}

	/**
	 * Only text is deep-copied; the flags, alignment and span values are copied as they are. A
	 * null source gives a default cell, so the result is never null.
	 */
	private fun deepCopyTableCell(
		source: TL_iv.pageTableCell?,
		context: DeepCopyContext,
	): TL_iv.pageTableCell {
		return TL_iv.pageTableCell().apply {
			if (source != null) {
				flags = source.flags
				header = source.header
				align_center = source.align_center
				align_right = source.align_right
				valign_middle = source.valign_middle
				valign_bottom = source.valign_bottom
				text = deepCopyRichText(source.text, context)
				colspan = source.colspan
				rowspan = source.rowspan
			}
		}
	}

	/**
	 * Since deepCopyTableCell never returns null, the copied row always has as many cells as the
	 * source, keeping columns aligned.
	 */
	private fun deepCopyTableRow(
		source: TL_iv.pageTableRow?,
		context: DeepCopyContext,
	): TL_iv.pageTableRow {
		return TL_iv.pageTableRow().apply {
			if (source != null) {
				source.cells.forEach { cells.add(deepCopyTableCell(it, context)) }
			}
		}
	}

	private fun deepCopyWebPage(source: TLRPC.WebPage): TLRPC.WebPage {
		return deepCopyWebPage(source, DeepCopyContext())
	}

	/**
	 * Calls success on the current thread, unlike deliverError, which posts to the UI thread. A
	 * non-confirmable callback has config passed to the delegate straight away; a confirmable one
	 * confirms later through the observer from connectDelivery.
	 */
	internal fun <T> deliverContent(
		callback: AiResultListener,
		deliveryRequestDelegate: DeliveryRequestDelegate,
		translatedData: T,
		config: Boolean,
	) {
		callback.success(translatedData)

		if (callback !is ConfirmableCallback) {
			deliveryRequestDelegate.confirmDelivery(config)
		}
	}

	/**
	 * Runs on the UI thread. If onError throws, delivery is confirmed as failed and the exception
	 * is logged, so the delegate still hears an outcome.
	 */
	internal fun deliverError(
		listener: AiResultListener,
		deliveryRequestDelegate: DeliveryRequestDelegate,
		s: String?,
	) {
		AndroidUtilities.runOnUIThread {
			try {
				listener.onError(s)
				if (listener !is ConfirmableCallback) {
					deliveryRequestDelegate.confirmDelivery(false)
				}
			} catch (e: Exception) {
				deliveryRequestDelegate.confirmDelivery(false)
				logDeliveryFailure(e)
			}
		}
	}

	/**
	 * Records a non-empty string against its hashCode; for example, "Hi" maps to 72*31+105 = 2337.
	 * A repeated string overwrites itself with the same value, so each distinct text appears once.
	 * Null and empty strings are skipped.
	 */
	private fun extractText(
		text: String?,
		context: TraversalContext,
	) {
		if (!text.isNullOrEmpty()) {
			context.translationTextsToIds[text] = text.hashCode()
		}
	}

	private fun extractTextFromBlock(block: TL_iv.PageBlock) {
		extractTextFromBlock(block, TraversalContext())
	}

	private fun extractTextFromRichText(richText: TL_iv.RichText) {
		extractTextFromRichText(richText, TraversalContext())
	}

	/**
	 * The parent is either the copy the caller supplies or a fresh deep copy of the source parent;
	 * the safe cast yields null if that copy is not a list parent. The block item and text item
	 * are deep-copied, and the other fields are assigned directly.
	 */
	private fun fillArticleViewerListItem(
		target: ArticleViewer.TL_pageBlockListItem,
		source: ArticleViewer.TL_pageBlockListItem,
		context: DeepCopyContext,
		copiedParent: ArticleViewer.TL_pageBlockListParent? = null,
	) {
		target.isCheckbox = source.isCheckbox
		target.checked = source.checked
		target.parent = copiedParent ?: (deepCopyBlock(source.parent, context) as? ArticleViewer.TL_pageBlockListParent)
		target.blockItem = deepCopyBlock(source.blockItem, context)
		target.textItem = deepCopyRichText(source.textItem, context)
		target.num = source.num
		target.numLayout = source.numLayout
		target.index = source.index
	}

	/**
	 * Passes target as each item's copiedParent, so the copied items point at this new parent
	 * instead of copying the parent again for every item. Items keep their source order.
	 * pageBlockList becomes null if its copy is not a pageBlockList.
	 */
	private fun fillArticleViewerListParent(
		target: ArticleViewer.TL_pageBlockListParent,
		source: ArticleViewer.TL_pageBlockListParent,
		context: DeepCopyContext,
	) {
		target.pageBlockList = deepCopyBlock(source.pageBlockList, context) as? TL_iv.pageBlockList
		target.maxNumWidth = source.maxNumWidth
		target.lastMaxNumCalcWidth = source.lastMaxNumCalcWidth
		target.lastFontSize = source.lastFontSize
		target.level = source.level
		source.items.forEach { item ->
			target.items.add(deepCopyArticleViewerListItem(item, context, target))
		}
	}

/*
 * Builds translated copies of Instant View web pages and caches the translations per page and
 * language. fillData pairs the original texts with translated strings by position into a shared
 * map keyed by integer codes. It deep-copies the page and walks every block through
 * fillTextIntoBlock, where fillText swaps in a translation whenever a text's hashCode has one. The
 * map is then stored as JSON in the timeline database under a key built from the language and the
 * page id, and clearData runs last. fillToLocalData takes the same path from a map it is given.
 */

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
     * Serializes the whole map to JSON and stores it as a TextRecord whose languageCode field
     * carries the cache key, not a bare language code.
     */
    private suspend fun saveTranslatedTexts(toLanguage: String, pageId: Long, _allData: LinkedHashMap<Int, String>) {
        withContext(Dispatchers.IO) {
            val key = generateCacheKey("translated_texts_cache", toLanguage, pageId)
            val textsJson = Gson().toJson(_allData)
            val textRecord = TextRecord(
                cacheKey = key,
                textsJson = textsJson
            )
            database.textDao().insertOrUpdate(textRecord)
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
    internal fun logDeliveryFailure(e: Exception) {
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
        awaitingRevertOriginToIds.onEach {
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
    internal fun generateCacheKey(prefix: String, id: String, pageId: Long): String {
        // Plain concatenation, for example "translated_texts_cache", "en" and 42 give
        // "translated_texts_cacheen42".
        return "${prefix}${id}${pageId}"
    }

/*
 * Translates a web page's cached instant-view article into a target language and reports the
 * result through an AiResultListener. A request works from either a TLRPC.WebPage or a
 * MessageObject's page, and runs on an IO coroutine. It first loads stored translated texts for
 * the language and page id. If any exist, it builds a translated page once, keeps it in a shared
 * LRU under getKey, and returns it on the main thread. Otherwise it walks the cached_page blocks
 * to collect texts and hands them, with this manager, to a translate call on the main thread.
 */

    /**
     * All translation work is launched here on the IO dispatcher; listener calls are switched to
     * the main thread with withContext.
     */
    val scope = CoroutineScope(Dispatchers.IO)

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
            mapLock.withLock { fillData(
                webpage, mLanguageValue, untranslatedTextsToIds,
                extractTranslateContent.toMutableList(), isNeedSourceLanguageRecognition
            ) }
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
        scope.launch { mapLock.withLock {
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
                        requestCallBack.success(translatedPage)
                    }
                } else {
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.success(cachedPage)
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
                val context = TraversalContext(translationTextsToIds = textsToTranslate)
                pageTextList.forEach { extractTextFromBlock(it, context) }
                withContext(Dispatchers.Main) {
                    translatePageWithCallback(
                        this@ArticleTranslationManager,
                        webpage,
                        toLangValue,
                        textsToTranslate,
                        requestCallBack
                    )
                }
            }
        } }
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
        scope.launch { mapLock.withLock {
            clearData()
            val loadedPage = messageObject.messageOwner.media.webpage
            val cachedTexts = loadTranslatedTexts(
                toLangValue,
                if (loadedPage.id == 0L) loadedPage.url.hashCode().toLong() else loadedPage.id
            )
            // The message may have lost its web page while the cache was loading
            val webPage = messageObject.messageOwner?.media?.webpage ?: run {
                withContext(Dispatchers.Main) {
                    requestCallBack.onError("webpage is null")
                }
                return@launch
            }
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
                        requestCallBack.success(translatedPage)
                    }
                } else {
                    clearData()
                    withContext(Dispatchers.Main) {
                        requestCallBack.success(cachedPage)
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
                val context = TraversalContext(translationTextsToIds = textsToTranslate)
                pageTextList.forEach { extractTextFromBlock(it, context) }
                withContext(Dispatchers.Main) {
                    // isNeedModify is passed on, so the translate step sees the same flag that
                    // bypassed the cache.
                    translateWebPageOfMessageObject4(
                        messageObject,
                        toLangValue,
                        textsToTranslate,
                        this@ArticleTranslationManager,
                        requestCallBack,
                        isNeedModify
                    )
                }
            }
        } }
    }

/*
 * Builds an independent copy of an instant-view page block tree, creating a fresh object of the
 * same type for each block and filling it field by field. Every call shares one DeepCopyContext.
 * Its blockCopies map records each source block's copy before any nested content is copied, so
 * shared and back-pointing references resolve to that single copy. Its blocksInProgress set marks
 * the blocks being copied on the current path. Nested rich text, captions, table rows and list
 * items go through helper copiers that receive the same context; related articles, and fields
 * assigned directly, do not.
 */
/**
 * The shown code keeps no fields. All state of a copy run lives in the DeepCopyContext argument,
 * so two runs stay separate only if each uses its own context.
 */

    /**
     * Returns a new block of the same runtime type as the source, or pageBlockUnsupported for
     * unlisted types, or null. One context must be reused for a whole tree, because identity
     * across the tree comes from its maps.
     */
    private fun deepCopyBlock(block: TL_iv.PageBlock?, context: DeepCopyContext): TL_iv.PageBlock? {
        // A null input gives a null result. Callers that fill lists wrap the call in ?.let, so a
        // null child is dropped rather than added.
        if (block == null) return null
        // If this source block was copied earlier in the run, the same copy is returned. For
        // example, a block reached both as a pageBlockDetails child and as a
        // TL_pageBlockDetailsChild.block ends up as one shared object in the result, as in the
        // source.
        context.blockCopies[block]?.let { return it }
        // add returns false when the block is already on the current recursion path. The lookup
        // then returns whatever copy is registered for it, which may be null.
        if (!context.blocksInProgress.add(block)) {
            return context.blockCopies[block]
        }
        // The try/finally clears the in-progress mark on every exit, including a return from a
        // branch or an exception thrown by a helper.
        try {
            // when takes the first matching branch. If a listed type extends another listed type,
            // the subtype's branch must stay above the supertype's, or it would be copied as the
            // supertype.
            return when (block) {
                is ArticleViewer.TL_pageBlockEmbedPostCaption -> ArticleViewer.TL_pageBlockEmbedPostCaption().also {
                    // The copy is registered before parent and children are copied. If the parent
                    // post's children contain this caption block, the recursion finds the finished
                    // mapping and reuses it instead of looping.
                    context.blockCopies[block] = it
                    // The as? cast sets parent to null whenever the copied parent is not a
                    // pageBlockEmbedPost, for example when it fell through to the
                    // pageBlockUnsupported fallback.
                    it.parent = deepCopyBlock(block.parent, context) as? TL_iv.pageBlockEmbedPost
                    it.url = block.url
                    it.webpage_id = block.webpage_id
                    it.author_photo_id = block.author_photo_id
                    it.author = block.author
                    it.date = block.date
                    it.caption = deepCopyPageCaption(block.caption, context)
                    // Children are copied in source order, and any null result is skipped. The
                    // copy's list can therefore be shorter than the source's.
                    for (child in block.blocks) {
                        deepCopyBlock(child, context)?.let { c -> it.blocks.add(c) }
                    }
                    copyPageBlockMeta(block, it)
                }

            // -- Common page blocks --
                is TL_iv.pageBlockParagraph -> TL_iv.pageBlockParagraph().also {
                    // This branch shows the pattern used by the text-only blocks: register the
                    // copy, deep-copy the rich text through the shared context, then copy the
                    // common block metadata.
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeader -> TL_iv.pageBlockHeader().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockSubtitle -> TL_iv.pageBlockSubtitle().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockPreformatted -> TL_iv.pageBlockPreformatted().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    // language is assigned as is; only the text goes through the rich-text copier.
                    it.language = block.language
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockBlockquote -> TL_iv.pageBlockBlockquote().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    // Here the caption is copied as rich text, unlike media blocks, whose captions
                    // go through deepCopyPageCaption.
                    it.caption = deepCopyRichText(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockBlockquoteBlocks -> TL_iv.pageBlockBlockquoteBlocks().also {
                    context.blockCopies[block] = it
                    // The nested blocks are copied recursively, in the same way as
                    // pageBlockDetails and the embedded-post branches.
                    it.caption = deepCopyRichText(block.caption, context)
                    for (child in block.blocks) {
                        deepCopyBlock(child, context)?.let { b -> it.blocks.add(b) }
                    }
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockPullquote -> TL_iv.pageBlockPullquote().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    it.caption = deepCopyRichText(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockAudio_layer82 -> TL_iv.pageBlockAudio_layer82().also {
                    // The _layer82 variant sits above the plain pageBlockAudio branch. Under the
                    // first-match rule, each variant is checked before the type it pairs with.
                    context.blockCopies[block] = it
                    // audio_id is a plain value copy. Only the caption is deep-copied.
                    it.audio_id = block.audio_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockAudio -> TL_iv.pageBlockAudio().also {
                    context.blockCopies[block] = it
                    it.audio_id = block.audio_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockAuthorDate_layer60 -> TL_iv.pageBlockAuthorDate_layer60().also {
                    context.blockCopies[block] = it
                    // The author is rich text here and is deep-copied. The embedded-post branches
                    // assign their author field directly.
                    it.author = deepCopyRichText(block.author, context)
                    it.published_date = block.published_date
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockAuthorDate -> TL_iv.pageBlockAuthorDate().also {
                    context.blockCopies[block] = it
                    it.author = deepCopyRichText(block.author, context)
                    it.published_date = block.published_date
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockTable -> TL_iv.pageBlockTable().also { table ->
                    context.blockCopies[block] = table
                    // flags is copied together with bordered and striped, so the copied bit field
                    // and the boolean fields keep the same values as in the source.
                    table.flags = block.flags
                    table.bordered = block.bordered
                    table.striped = block.striped
                    table.title = deepCopyRichText(block.title, context)
                    for (row in block.rows) {
                        // Each row is added whatever deepCopyTableRow returns, with no null
                        // filter, unlike the child-block loops.
                        table.rows.add(deepCopyTableRow(row, context))
                    }
                    copyPageBlockMeta(block, table)
                }
                is TL_iv.pageBlockFooter -> TL_iv.pageBlockFooter().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockDetails -> TL_iv.pageBlockDetails().also { details ->
                    context.blockCopies[block] = details
                    details.flags = block.flags
                    // open is copied so the copy shows the same expanded or collapsed state as the
                    // source.
                    details.open = block.open
                    details.title = deepCopyRichText(block.title, context)
                    for (child in block.blocks) {
                        deepCopyBlock(child, context)?.let { b -> details.blocks.add(b) }
                    }
                    copyPageBlockMeta(block, details)
                }
                is TL_iv.pageBlockEmbed_layer60 -> TL_iv.pageBlockEmbed_layer60().also {
                    context.blockCopies[block] = it
                    // Embed blocks copy flags, layout booleans, url, html and size one to one.
                    // Only the caption is rebuilt through the context.
                    it.flags = block.flags
                    it.full_width = block.full_width
                    it.allow_scrolling = block.allow_scrolling
                    it.url = block.url
                    it.html = block.html
                    it.w = block.w
                    it.h = block.h
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockVideo_layer82 -> TL_iv.pageBlockVideo_layer82().also {
                    context.blockCopies[block] = it
                    // flags and the spoiler, autoplay and loop booleans are copied side by side
                    // for both video variants.
                    it.flags = block.flags
                    it.spoiler = block.spoiler
                    it.autoplay = block.autoplay
                    it.loop = block.loop
                    it.video_id = block.video_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockVideo -> TL_iv.pageBlockVideo().also {
                    context.blockCopies[block] = it
                    it.flags = block.flags
                    it.spoiler = block.spoiler
                    it.autoplay = block.autoplay
                    it.loop = block.loop
                    it.video_id = block.video_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockKicker -> TL_iv.pageBlockKicker().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockMap -> TL_iv.pageBlockMap().also {
                    context.blockCopies[block] = it
                    it.zoom = block.zoom
                    it.w = block.w
                    it.h = block.h
                    it.caption = deepCopyPageCaption(block.caption, context)
                    // geo is assigned by reference, so source and copy share the same object.
                    // Changing it through one is visible through the other.
                    it.geo = block.geo
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockEmbed_layer82 -> TL_iv.pageBlockEmbed_layer82().also {
                    context.blockCopies[block] = it
                    it.flags = block.flags
                    it.full_width = block.full_width
                    it.allow_scrolling = block.allow_scrolling
                    it.url = block.url
                    it.html = block.html
                    // poster_photo_id is present on this variant and the plain pageBlockEmbed, but
                    // not on pageBlockEmbed_layer60 above.
                    it.poster_photo_id = block.poster_photo_id
                    it.w = block.w
                    it.h = block.h
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockEmbed -> TL_iv.pageBlockEmbed().also {
                    context.blockCopies[block] = it
                    it.flags = block.flags
                    it.full_width = block.full_width
                    it.allow_scrolling = block.allow_scrolling
                    it.url = block.url
                    it.html = block.html
                    it.poster_photo_id = block.poster_photo_id
                    it.w = block.w
                    it.h = block.h
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockPhoto_layer82 -> TL_iv.pageBlockPhoto_layer82().also {
                    context.blockCopies[block] = it
                    it.flags = block.flags
                    it.spoiler = block.spoiler
                    // Photo fields are identifiers and strings copied as they are. The copy points
                    // at the same media as the source.
                    it.photo_id = block.photo_id
                    it.url = block.url
                    it.webpage_id = block.webpage_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockPhoto -> TL_iv.pageBlockPhoto().also {
                    context.blockCopies[block] = it
                    it.flags = block.flags
                    it.spoiler = block.spoiler
                    it.photo_id = block.photo_id
                    it.url = block.url
                    it.webpage_id = block.webpage_id
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockSlideshow_layer82 -> TL_iv.pageBlockSlideshow_layer82().also { sl ->
                    context.blockCopies[block] = sl
                    // The caption is copied before the items. Items go through deepCopyBlock, so a
                    // photo that is already mapped is reused rather than duplicated.
                    sl.caption = deepCopyPageCaption(block.caption, context)
                    for (item in block.items) {
                        deepCopyBlock(item, context)?.let { sl.items.add(it) }
                    }
                    copyPageBlockMeta(block, sl)
                }
                is TL_iv.pageBlockSlideshow -> TL_iv.pageBlockSlideshow().also { sl ->
                    context.blockCopies[block] = sl
                    sl.caption = deepCopyPageCaption(block.caption, context)
                    for (item in block.items) {
                        deepCopyBlock(item, context)?.let { sl.items.add(it) }
                    }
                    copyPageBlockMeta(block, sl)
                }
                is TL_iv.pageBlockList_layer82 -> TL_iv.pageBlockList_layer82().also { l ->
                    context.blockCopies[block] = l
                    // Unordered and ordered list items use separate helpers: deepCopyPageListItem
                    // here, deepCopyPageListOrderedItem for pageBlockOrderedList.
                    l.ordered = block.ordered
                    for (item in block.items) {
                        l.items.add(deepCopyPageListItem(item, context))
                    }
                    copyPageBlockMeta(block, l)
                }
                is TL_iv.pageBlockList -> TL_iv.pageBlockList().also { l ->
                    context.blockCopies[block] = l
                    l.ordered = block.ordered
                    for (item in block.items) {
                        l.items.add(deepCopyPageListItem(item, context))
                    }
                    copyPageBlockMeta(block, l)
                }
                is TL_iv.pageBlockEmbedPost_layer82 -> TL_iv.pageBlockEmbedPost_layer82().also { ep ->
                    context.blockCopies[block] = ep
                    ep.url = block.url
                    ep.webpage_id = block.webpage_id
                    ep.author_photo_id = block.author_photo_id
                    // author and date are assigned directly rather than deep-copied.
                    ep.author = block.author
                    ep.date = block.date
                    ep.caption = deepCopyPageCaption(block.caption, context)
                    for (child in block.blocks) {
                        deepCopyBlock(child, context)?.let { ep.blocks.add(it) }
                    }
                    copyPageBlockMeta(block, ep)
                }
                is TL_iv.pageBlockEmbedPost -> TL_iv.pageBlockEmbedPost().also { ep ->
                    context.blockCopies[block] = ep
                    ep.url = block.url
                    ep.webpage_id = block.webpage_id
                    ep.author_photo_id = block.author_photo_id
                    ep.author = block.author
                    ep.date = block.date
                    ep.caption = deepCopyPageCaption(block.caption, context)
                    for (child in block.blocks) {
                        deepCopyBlock(child, context)?.let { ep.blocks.add(it) }
                    }
                    copyPageBlockMeta(block, ep)
                }
                is TL_iv.pageBlockOrderedList_layer226 -> TL_iv.pageBlockOrderedList_layer226().also { ol ->
                    context.blockCopies[block] = ol
                    // flags, reversed, start and type are copied together, so numbering in the
                    // copy begins and runs the same way as in the source.
                    ol.flags = block.flags
                    ol.reversed = block.reversed
                    ol.start = block.start
                    ol.type = block.type
                    for (item in block.items) {
                        ol.items.add(deepCopyPageListOrderedItem(item, context))
                    }
                    copyPageBlockMeta(block, ol)
                }
                is TL_iv.pageBlockOrderedList -> TL_iv.pageBlockOrderedList().also { ol ->
                    context.blockCopies[block] = ol
                    ol.flags = block.flags
                    ol.reversed = block.reversed
                    ol.start = block.start
                    ol.type = block.type
                    for (item in block.items) {
                        ol.items.add(deepCopyPageListOrderedItem(item, context))
                    }
                    copyPageBlockMeta(block, ol)
                }
                is TL_iv.pageBlockTitle -> TL_iv.pageBlockTitle().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockRelatedArticles -> TL_iv.pageBlockRelatedArticles().also { ra ->
                    context.blockCopies[block] = ra
                    ra.title = deepCopyRichText(block.title, context)
                    for (article in block.articles) {
                        // deepCopyRelatedArticle receives no context, so related articles are not
                        // tracked in blockCopies and repeated references are not merged.
                        ra.articles.add(deepCopyRelatedArticle(article))
                    }
                    copyPageBlockMeta(block, ra)
                }
                is TL_iv.pageBlockCollage_layer82 -> TL_iv.pageBlockCollage_layer82().also { col ->
                    context.blockCopies[block] = col
                    col.caption = deepCopyPageCaption(block.caption, context)
                    for (item in block.items) {
                        // Collage items go through the same null-skipping recursion as slideshow
                        // items.
                        deepCopyBlock(item, context)?.let { col.items.add(it) }
                    }
                    copyPageBlockMeta(block, col)
                }
                is TL_iv.pageBlockCollage -> TL_iv.pageBlockCollage().also { col ->
                    context.blockCopies[block] = col
                    col.caption = deepCopyPageCaption(block.caption, context)
                    for (item in block.items) {
                        deepCopyBlock(item, context)?.let { col.items.add(it) }
                    }
                    copyPageBlockMeta(block, col)
                }
                is TL_iv.pageBlockSubheader -> TL_iv.pageBlockSubheader().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockCover -> TL_iv.pageBlockCover().also {
                    context.blockCopies[block] = it
                    // The cover is itself a page block, copied recursively. It is null when the
                    // source cover is null.
                    it.cover = deepCopyBlock(block.cover, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading1 -> TL_iv.pageBlockHeading1().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading2 -> TL_iv.pageBlockHeading2().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading3 -> TL_iv.pageBlockHeading3().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading4 -> TL_iv.pageBlockHeading4().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading5 -> TL_iv.pageBlockHeading5().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockHeading6 -> TL_iv.pageBlockHeading6().also {
                    context.blockCopies[block] = it
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockMath -> TL_iv.pageBlockMath().also {
                    context.blockCopies[block] = it
                    // The math source is copied as it is and not treated as rich text.
                    it.source = block.source
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockAnchor -> TL_iv.pageBlockAnchor().also {
                    context.blockCopies[block] = it
                    // The anchor name is copied unchanged, so anchor lookups by name keep working
                    // on the copy.
                    it.name = block.name
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockDivider -> TL_iv.pageBlockDivider().also {
                    // Divider and unsupported blocks carry only the common metadata.
                    context.blockCopies[block] = it
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockUnsupported -> TL_iv.pageBlockUnsupported().also {
                    context.blockCopies[block] = it
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockChannel -> TL_iv.pageBlockChannel().also {
                    context.blockCopies[block] = it
                    // channel is assigned by reference and shared with the source block.
                    it.channel = block.channel
                    copyPageBlockMeta(block, it)
                }
                is TL_iv.pageBlockThinking -> TL_iv.pageBlockThinking().also {
                    context.blockCopies[block] = it
                    // Like the other text blocks, only the rich text is rebuilt here.
                    it.text = deepCopyRichText(block.text, context)
                    copyPageBlockMeta(block, it)
                }

            // -- ArticleViewer custom blocks --
                is ArticleViewer.TL_pageBlockRelatedArticlesChild -> ArticleViewer.TL_pageBlockRelatedArticlesChild().also {
                    context.blockCopies[block] = it
                    // If the source parent is null or copies to something other than
                    // pageBlockRelatedArticles, the parent stays null. num is then copied as a
                    // plain value.
                    it.parent = deepCopyBlock(block.parent, context) as? TL_iv.pageBlockRelatedArticles
                    it.num = block.num
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockRelatedArticlesShadow -> ArticleViewer.TL_pageBlockRelatedArticlesShadow().also {
                    context.blockCopies[block] = it
                    // Because the parent was registered earlier, this lookup returns the same
                    // related-articles copy that its children point to.
                    it.parent = deepCopyBlock(block.parent, context) as? TL_iv.pageBlockRelatedArticles
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockDetailsChild -> ArticleViewer.TL_pageBlockDetailsChild().also {
                    context.blockCopies[block] = it
                    // The parent here is taken without a cast, so any block type the parent copies
                    // to is kept.
                    it.parent = deepCopyBlock(block.parent, context)
                    // The wrapped block is copied through the shared context. If the details
                    // block's own child list already mapped it, the copy is reused.
                    it.block = deepCopyBlock(block.block, context)
                    copyPageBlockMeta(block, it)
                }

                is ArticleViewer.TL_pageBlockDetailsBottom -> ArticleViewer.TL_pageBlockDetailsBottom().also {
                    context.blockCopies[block] = it
                    it.parent = deepCopyBlock(block.parent, context) as? TL_iv.pageBlockDetails
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockListParent -> ArticleViewer.TL_pageBlockListParent().also {
                    context.blockCopies[block] = it
                    // The list-specific fields are filled by a helper that receives the same
                    // context, so nested blocks it copies join the shared mapping.
                    fillArticleViewerListParent(it, block, context)
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockListItem -> ArticleViewer.TL_pageBlockListItem().also {
                    context.blockCopies[block] = it
                    // The item is registered before the helper runs, so a reference from the
                    // item's content back to this item resolves to this copy.
                    fillArticleViewerListItem(it, block, context)
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockOrderedListParent -> ArticleViewer.TL_pageBlockOrderedListParent().also {
                    context.blockCopies[block] = it
                    fillArticleViewerOrderedListParent(it, block, context)
                    copyPageBlockMeta(block, it)
                }
                is ArticleViewer.TL_pageBlockOrderedListItem -> ArticleViewer.TL_pageBlockOrderedListItem().also {
                    context.blockCopies[block] = it
                    fillArticleViewerOrderedListItem(it, block, context)
                    copyPageBlockMeta(block, it)
                }

            // -- Input blocks --
                is TL_iv.inputPageBlockMap -> TL_iv.inputPageBlockMap().also {
                    context.blockCopies[block] = it
                    // The input map copies the same fields as pageBlockMap. geo is shared by
                    // reference here as well.
                    it.geo = block.geo
                    it.zoom = block.zoom
                    it.w = block.w
                    it.h = block.h
                    it.caption = deepCopyPageCaption(block.caption, context)
                    copyPageBlockMeta(block, it)
                }


            // Fallback for any other block types
                else -> TL_iv.pageBlockUnsupported().also {
                    // An unlisted block type becomes pageBlockUnsupported with only metadata. Its
                    // content is not carried over, and later references to the same source receive
                    // this placeholder.
                    context.blockCopies[block] = it
                    copyPageBlockMeta(block, it)
                }
            }
        } finally {
            // The in-progress mark is removed so later references to this block hit the
            // blockCopies lookup at the top of the method.
            context.blocksInProgress.remove(block)
        }
    }

/*
 * Builds detached deep copies of Instant View pages and keeps the translated ones in a cache keyed
 * by article URL. saveFinalTranslation is the entry point: it creates one DeepCopyContext and
 * hands it to deepCopyPage, which walks into deepCopyBlock for every block, which in turn calls
 * deepCopyRichText for captions and text runs. The single context is shared by the whole
 * recursion. Its identity maps make a node that is reached twice map to one copy, and its
 * in-progress sets stop re-entry into a node that is still being built. Only the finished copy
 * reaches the cache, and writes to it happen under a lock on the map.
 */

// ArticleTranslationManager.5.kt declared the class as:
// class ArticleTranslationManager(
//     private val currentAccount: Int
// ) {

    /**
     * Maps each URL passed to saveFinalTranslation to the copy stored for it. Saving again for the
     * same URL replaces the earlier page. Access is synchronized on the map itself, so any reader
     * must take the same lock.
     */
    private val cachedTranslations = HashMap<String, Page>()
    private val activeTranslations = HashMap<String, ActiveTranslation>()

    /**
     * Returns a new page of the same layer class with scalars and blocks copied. It returns null
     * for a null page, or when the page is re-entered before its copy has been registered.
     */
    private fun deepCopyPage(page: Page?, context: DeepCopyContext): Page? {
        if (page == null) {
            return null
        }

        // A page already copied in this context returns the same copy, so references to it stay
        // shared within the copy as well.
        context.pageCopies[page]?.let { return it }

        // Set.add returns false when the page is already in the set, meaning it is being copied
        // further up the stack.
        if (!context.pagesInProgress.add(page)) {
            return null
        }

        try {
            // Kotlin takes the first matching branch. If one of these layer classes extends
            // another, its branch has to stay above the one it extends, or the copy would lose its
            // layer type. Any other Page subclass becomes a plain TL_page.
            val copy = when (page) {
                is TL_page_layer110 -> TL_page_layer110()
                is TL_page_layer88 -> TL_page_layer88()
                is TL_pagePart_layer67 -> TL_pagePart_layer67()
                is TL_pagePart_layer82 -> TL_pagePart_layer82()
                is TL_pageFull_layer82 -> TL_pageFull_layer82()
                is TL_pageFull_layer67 -> TL_pageFull_layer67()
                else -> TL_page()
            }
            // The copy is registered before any block is copied, so a block path that leads back
            // to this page gets this copy instead of starting a second one.
            context.pageCopies[page] = copy

            // These values are assigned as they are; strings and primitives need no further
            // copying.
            copy.flags = page.flags
            copy.part = page.part
            copy.rtl = page.rtl
            copy.url = page.url
            copy.v2 = page.v2
            copy.views = page.views
            copy.web = page.web
            copy.local = page.local

            // Each list is a new ArrayList, so adding or removing items does not touch the source
            // page. The photo and document objects inside are the same instances as in the source.
            copy.photos = ArrayList(page.photos)
            copy.documents = ArrayList(page.documents)

            // Null blocks and blocks skipped by deepCopyBlock's re-entry guard are left out. The
            // copy can therefore hold fewer blocks than the source, but it never holds a null.
            for (block in page.blocks) {
                deepCopyBlock(block, context)?.let { copy.blocks.add(it) }
            }

            return copy
        } finally {
            // This runs in finally so the page leaves the in-progress set even when copying
            // throws, which keeps the context usable.
            context.pagesInProgress.remove(page)
        }
    }

    /**
     * Never returns null: a null input gives a fresh textEmpty, so callers can assign the result
     * straight to non-null fields. Every other node is copied by type through the shared context.
     */
    private fun deepCopyRichText(richText: RichText?, context: DeepCopyContext): RichText {
        if (richText == null) {
            return textEmpty()
        }

        // Memoization by identity means one source node reached from two places, for example as a
        // parent and as a child, gets a single copy.
        context.richTextCopies[richText]?.let { return it }

        // This path is reached only when the node is in progress but has no copy yet. It then gets
        // a textEmpty as the fallback.
        if (!context.richTextsInProgress.add(richText)) {
            return context.richTextCopies[richText] ?: textEmpty()
        }

        try {
            val copy: RichText
            // Every branch stores its copy in richTextCopies before it recurses into text or
            // parentRichText. For example, copying textBold B whose text is textPlain P with
            // P.parentRichText = B registers B' first. When P's parent is then copied, the lookup
            // finds B' at once, so P' points back to B' without recursing forever.
            when (richText) {
                is TextStyle -> {
                    val styleCopy = TextStyle()
                    copy = styleCopy
                    context.richTextCopies[richText] = copy
                    // The style bit flags are copied as an integer value, so the copy keeps the
                    // same combination of styles.
                    styleCopy.styleFlags = richText.styleFlags
                    styleCopy.text = deepCopyRichText(richText.text, context)
                    // The parent back-link goes through the same memo, so it points into the
                    // copied tree whenever the parent was copied first.
                    styleCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textPlain -> {
                    val plainCopy = textPlain()
                    copy = plainCopy
                    context.richTextCopies[richText] = copy
                    // Only plain text holds a string directly; the other wrapper types below hold
                    // a nested RichText that is copied recursively.
                    plainCopy.text = richText.text
                    plainCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textPhone -> {
                    val phoneCopy = textPhone()
                    copy = phoneCopy
                    context.richTextCopies[richText] = copy
                    phoneCopy.phone = richText.phone
                    phoneCopy.text = deepCopyRichText(richText.text, context)
                    phoneCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textUnderline -> {
                    val underlineCopy = textUnderline()
                    copy = underlineCopy
                    context.richTextCopies[richText] = copy
                    underlineCopy.text = deepCopyRichText(richText.text, context)
                    underlineCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textSuperscript -> {
                    val superscriptCopy = textSuperscript()
                    copy = superscriptCopy
                    context.richTextCopies[richText] = copy
                    superscriptCopy.text = deepCopyRichText(richText.text, context)
                    superscriptCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textSubscript -> {
                    val subscriptCopy = textSubscript()
                    copy = subscriptCopy
                    context.richTextCopies[richText] = copy
                    subscriptCopy.text = deepCopyRichText(richText.text, context)
                    subscriptCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textUrl -> {
                    val urlCopy = textUrl()
                    copy = urlCopy
                    context.richTextCopies[richText] = copy
                    // The link target and webpage id are copied by value, and only the visible
                    // text below is deep-copied.
                    urlCopy.url = richText.url
                    urlCopy.webpage_id = richText.webpage_id
                    urlCopy.text = deepCopyRichText(richText.text, context)
                    urlCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textAnchor -> {
                    val anchorCopy = textAnchor()
                    copy = anchorCopy
                    context.richTextCopies[richText] = copy
                    anchorCopy.name = richText.name
                    anchorCopy.text = deepCopyRichText(richText.text, context)
                    anchorCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textEmail -> {
                    val emailCopy = textEmail()
                    copy = emailCopy
                    context.richTextCopies[richText] = copy
                    emailCopy.email = richText.email
                    emailCopy.text = deepCopyRichText(richText.text, context)
                    emailCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textBold -> {
                    val boldCopy = textBold()
                    copy = boldCopy
                    context.richTextCopies[richText] = copy
                    boldCopy.text = deepCopyRichText(richText.text, context)
                    boldCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textStrike -> {
                    val strikeCopy = textStrike()
                    copy = strikeCopy
                    context.richTextCopies[richText] = copy
                    strikeCopy.text = deepCopyRichText(richText.text, context)
                    strikeCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textItalic -> {
                    val italicCopy = textItalic()
                    copy = italicCopy
                    context.richTextCopies[richText] = copy
                    italicCopy.text = deepCopyRichText(richText.text, context)
                    italicCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textMarked -> {
                    val markedCopy = textMarked()
                    copy = markedCopy
                    context.richTextCopies[richText] = copy
                    markedCopy.text = deepCopyRichText(richText.text, context)
                    markedCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textFixed -> {
                    val fixedCopy = textFixed()
                    copy = fixedCopy
                    context.richTextCopies[richText] = copy
                    fixedCopy.text = deepCopyRichText(richText.text, context)
                    fixedCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textSpoiler -> {
                    val spoilerCopy = textSpoiler()
                    copy = spoilerCopy
                    context.richTextCopies[richText] = copy
                    spoilerCopy.text = deepCopyRichText(richText.text, context)
                    spoilerCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textMention -> {
                    val mentionCopy = textMention()
                    copy = mentionCopy
                    context.richTextCopies[richText] = copy
                    mentionCopy.text = deepCopyRichText(richText.text, context)
                    mentionCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textHashtag -> {
                    val hashtagCopy = textHashtag()
                    copy = hashtagCopy
                    context.richTextCopies[richText] = copy
                    hashtagCopy.text = deepCopyRichText(richText.text, context)
                    hashtagCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textBotCommand -> {
                    val botCommandCopy = textBotCommand()
                    copy = botCommandCopy
                    context.richTextCopies[richText] = copy
                    botCommandCopy.text = deepCopyRichText(richText.text, context)
                    botCommandCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textCashtag -> {
                    val cashtagCopy = textCashtag()
                    copy = cashtagCopy
                    context.richTextCopies[richText] = copy
                    cashtagCopy.text = deepCopyRichText(richText.text, context)
                    cashtagCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textAutoUrl -> {
                    val autoUrlCopy = textAutoUrl()
                    copy = autoUrlCopy
                    context.richTextCopies[richText] = copy
                    autoUrlCopy.text = deepCopyRichText(richText.text, context)
                    autoUrlCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textAutoEmail -> {
                    val autoEmailCopy = textAutoEmail()
                    copy = autoEmailCopy
                    context.richTextCopies[richText] = copy
                    autoEmailCopy.text = deepCopyRichText(richText.text, context)
                    autoEmailCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textAutoPhone -> {
                    val autoPhoneCopy = textAutoPhone()
                    copy = autoPhoneCopy
                    context.richTextCopies[richText] = copy
                    autoPhoneCopy.text = deepCopyRichText(richText.text, context)
                    autoPhoneCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textBankCard -> {
                    val bankCardCopy = textBankCard()
                    copy = bankCardCopy
                    context.richTextCopies[richText] = copy
                    bankCardCopy.text = deepCopyRichText(richText.text, context)
                    bankCardCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textMentionName -> {
                    val mentionNameCopy = textMentionName()
                    copy = mentionNameCopy
                    context.richTextCopies[richText] = copy
                    mentionNameCopy.user_id = richText.user_id
                    mentionNameCopy.text = deepCopyRichText(richText.text, context)
                    mentionNameCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textDate -> {
                    val dateCopy = textDate()
                    copy = dateCopy
                    context.richTextCopies[richText] = copy
                    // The format flags and the date fields are copied together, so the copy
                    // renders the same date in the same format.
                    dateCopy.flags = richText.flags
                    dateCopy.relative = richText.relative
                    dateCopy.short_time = richText.short_time
                    dateCopy.long_time = richText.long_time
                    dateCopy.short_date = richText.short_date
                    dateCopy.long_date = richText.long_date
                    dateCopy.day_of_week = richText.day_of_week
                    dateCopy.date = richText.date
                    dateCopy.text = deepCopyRichText(richText.text, context)
                    dateCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textCustomEmoji -> {
                    // This node keeps only document_id and alt plus the parent link; no nested
                    // text is copied.
                    val customEmojiCopy = textCustomEmoji()
                    copy = customEmojiCopy
                    context.richTextCopies[richText] = copy
                    customEmojiCopy.document_id = richText.document_id
                    customEmojiCopy.alt = richText.alt
                    customEmojiCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textMath -> {
                    val mathCopy = textMath()
                    copy = mathCopy
                    context.richTextCopies[richText] = copy
                    // The bitmap is assigned by reference, so both nodes share one bitmap object.
                    // w, h, depth and tried carry the source's measured and render state over to
                    // the copy.
                    mathCopy.source = richText.source
                    mathCopy.w = richText.w
                    mathCopy.h = richText.h
                    mathCopy.depth = richText.depth
                    mathCopy.bitmap = richText.bitmap
                    mathCopy.tried = richText.tried
                    mathCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textConcat -> {
                    val concatCopy = textConcat()
                    copy = concatCopy
                    context.richTextCopies[richText] = copy
                    // Copies the parts in order. A null part becomes textEmpty rather than being
                    // dropped, so positions are kept: [A, null, B] becomes [A', empty, B'].
                    for (text in richText.texts) {
                        copy.texts.add(deepCopyRichText(text, context))
                    }
                    copy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textImage -> {
                    val imageCopy = textImage()
                    copy = imageCopy
                    context.richTextCopies[richText] = copy
                    // Both media ids and the size are copied, so the copy points at the same image
                    // with the same dimensions.
                    imageCopy.document_id = richText.document_id
                    imageCopy.photo_id = richText.photo_id
                    imageCopy.w = richText.w
                    imageCopy.h = richText.h
                    imageCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                is TL_iv.textEmpty -> {
                    val emptyCopy = textEmpty()
                    copy = emptyCopy
                    context.richTextCopies[richText] = copy
                    emptyCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }

                else -> {
                    val emptyCopy = textEmpty()
                    copy = emptyCopy
                    context.richTextCopies[richText] = copy
                    emptyCopy.parentRichText = richText.parentRichText?.let { deepCopyRichText(it, context) }
                }
            }

            return copy
        } finally {
            // The in-progress mark is removed in finally, so a failure part-way through a copy
            // does not leave the node marked.
            context.richTextsInProgress.remove(richText)
        }
    }

    /**
     * Stores a deep copy of the translated page in the cache under the article URL.
     */
    fun saveFinalTranslation(url: String, sourcePage: Page?, translatedPage: Page?) {
        if (sourcePage == null || translatedPage == null) {
            return
        }

        // A fresh context is used for every save, so memo entries never mix nodes from different
        // pages. Null here can only come from deepCopyPage's re-entry guard, and in that case
        // nothing is cached.
        val cachePage = deepCopyPage(translatedPage, DeepCopyContext()) ?: return
        // For these two page classes the cached copy always has is_rtl = false, whatever the
        // translated page carried. The rtl field copied by deepCopyPage is left unchanged.
        if (cachePage is TL_page_layer110) {
            cachePage.is_rtl = false
        } else if (cachePage is TL_page_layer88) {
            cachePage.is_rtl = false
        }

        // The lock covers only the map write. The deep copy above runs outside it, so two saves
        // can build their copies in parallel.
        synchronized(cachedTranslations) {
            cachedTranslations[url] = cachePage
        }
    }


/*
 * Builds copies of instant-view web pages and collects translatable text from their page blocks.
 * The copy routine takes field values from the source one by one and routes only the cached page
 * through a context-aware copy. The traversal starts from a block, dispatches on its type, and
 * descends into nested blocks and rich text. It records each non-empty plain string in the
 * traversal context's translation map. The context's block and rich-text collections are checked
 * on every entry, so a node already seen is skipped and shared or cyclic references end there.
 */

// ArticleTranslationManager.6.kt declared the class as:
// object ArticleTranslationManager {

    /**
     * Starts from a fresh instance derived from the source and assigns the common fields directly.
     * Object-valued fields such as photo, document and attributes are assigned by reference, so
     * source and copy point at the same objects for those.
     */
    private fun deepCopyWebPage(source: TLRPC.WebPage, context: DeepCopyContext): TLRPC.WebPage {
        val copy = createWebPageInstance(source)
        copy.flags = source.flags
        copy.has_large_media = source.has_large_media
        copy.video_cover_photo = source.video_cover_photo
        copy.id = source.id
        copy.url = source.url
        copy.display_url = source.display_url
        copy.hash = source.hash
        copy.type = source.type
        copy.site_name = source.site_name
        copy.title = source.title
        copy.description = source.description
        copy.photo = source.photo
        copy.embed_url = source.embed_url
        copy.embed_type = source.embed_type
        copy.embed_width = source.embed_width
        copy.embed_height = source.embed_height
        copy.duration = source.duration
        copy.author = source.author
        copy.document = source.document
        // The cached page is the only field routed through deepCopyPage, and it gets the same
        // context object the caller passed in. A null cached page is passed along as is.
        copy.cached_page = deepCopyPage(source.cached_page, context)
        copy.date = source.date
        copy.attributes = source.attributes
        copy.displayedText = source.displayedText
        copy.archivePath = source.archivePath

        // Copy subclass-specific fields
        copyWebPageSpecificFields(source, copy)

        return copy
    }

    /**
     * Dispatches on the concrete block type. Text-bearing parts go to extractTextFromRichText, and
     * nested blocks recurse back here. Block types not listed fall into the empty else branch and
     * contribute nothing.
     */
    private fun extractTextFromBlock(block: TL_iv.PageBlock?, context: TraversalContext) {
        // Stops on null and on a block that add reports as already present. A block reached twice,
        // for example from a list parent and again directly, is processed only once, and a block
        // that contains itself cannot recurse forever.
        if (block == null || !context.blocks.add(block)) return

        when (block) {
            is TL_iv.pageBlockParagraph -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeader -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockSubtitle -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockPreformatted -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockBlockquote -> {
                extractTextFromRichText(block.text, context)
                extractTextFromRichText(block.caption, context)
            }

            is TL_iv.pageBlockBlockquoteBlocks -> {
                for (innerBlock in block.blocks) {
                    extractTextFromBlock(innerBlock, context)
                }
                extractTextFromRichText(block.caption, context)
            }

            is TL_iv.pageBlockPullquote -> {
                extractTextFromRichText(block.text, context)
                extractTextFromRichText(block.caption, context)
            }

            is TL_iv.pageBlockAudio -> {
                // The caption object is dereferenced without a null check, but its text and credit
                // may be null, since extractTextFromRichText returns early on null.
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockAuthorDate -> extractTextFromRichText(block.author, context)
            is TL_iv.pageBlockTable -> {
                extractTextFromRichText(block.title, context)
                // Table text is visited as the title first, then every cell row by row, left to
                // right.
                for (row in block.rows) {
                    for (cell in row.cells) {
                        extractTextFromRichText(cell.text, context)
                    }
                }
            }

            is TL_iv.pageBlockFooter -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockDetails -> {
                extractTextFromRichText(block.title, context)
                for (innerBlock in block.blocks) {
                    extractTextFromBlock(innerBlock, context)
                }
            }

            is TL_iv.pageBlockEmbed_layer60 -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockVideo -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockKicker -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockMap -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is ArticleViewer.TL_pageBlockListParent -> {
                for (child in block.items) {
                    extractTextFromBlock(child, context)
                }
            }

            is ArticleViewer.TL_pageBlockListItem -> {
                // A list item carries either rich text or a nested block. The text takes
                // precedence, and an item with neither is skipped.
                if (block.textItem != null) {
                    extractTextFromRichText(block.textItem, context)
                } else if (block.blockItem != null) {
                    extractTextFromBlock(block.blockItem, context)
                }
            }

            is ArticleViewer.TL_pageBlockOrderedListParent -> {
                for (child in block.items) {
                    extractTextFromBlock(child, context)
                }
            }

            is ArticleViewer.TL_pageBlockOrderedListItem -> {
                if (block.textItem != null) {
                    extractTextFromRichText(block.textItem, context)
                } else if (block.blockItem != null) {
                    extractTextFromBlock(block.blockItem, context)
                }
            }

            is TL_iv.inputPageBlockMap -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is ArticleViewer.TL_pageBlockEmbedPostCaption -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockEmbed -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockPhoto -> {
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockSlideshow -> {
                // Slide items are visited before the slideshow's own caption, so caption text is
                // recorded after the text of its slides.
                for (item in block.items) {
                    extractTextFromBlock(item, context)
                }
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockList -> {
                // Only text items and block items are handled. Any other list item kind is
                // silently ignored.
                for (item in block.items) {
                    if (item is TL_iv.TL_pageListItemText) {
                        extractTextFromRichText(item.text, context)
                    } else if (item is TL_iv.TL_pageListItemBlocks) {
                        for (innerBlock in item.blocks) {
                            extractTextFromBlock(innerBlock, context)
                        }
                    }
                }
            }

            is TL_iv.pageBlockEmbedPost -> {
                for (innerBlock in block.blocks) {
                    extractTextFromBlock(innerBlock, context)
                }
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockOrderedList -> {
                for (item in block.items) {
                    if (item is TL_iv.TL_pageListOrderedItemText) {
                        extractTextFromRichText(item.text, context)
                    } else if (item is TL_iv.TL_pageListOrderedItemBlocks) {
                        for (innerBlock in item.blocks) {
                            extractTextFromBlock(innerBlock, context)
                        }
                    }
                }
            }

            is TL_iv.pageBlockTitle -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading1 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading2 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading3 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading4 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading5 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockHeading6 -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockRelatedArticles -> {
                // Related-article titles and descriptions are plain strings rather than rich text,
                // so they go through extractText. The block's own title is handled after them.
                for (article in block.articles) {
                    extractText(article.title, context)
                    extractText(article.description, context)
                }
                extractTextFromRichText(block.title, context)
            }

            is TL_iv.pageBlockCollage -> {
                for (collageItem in block.items) {
                    extractTextFromBlock(collageItem, context)
                }
                extractTextFromRichText(block.caption.text, context)
                extractTextFromRichText(block.caption.credit, context)
            }

            is TL_iv.pageBlockSubheader -> extractTextFromRichText(block.text, context)
            is TL_iv.pageBlockCover -> extractTextFromBlock(block.cover, context)
            is TL_iv.pageBlockThinking -> extractTextFromRichText(block.text, context)
            is ArticleViewer.TL_pageBlockDetailsChild -> {
                extractTextFromBlock(block.block, context)
            }

            is ArticleViewer.TL_pageBlockRelatedArticlesChild -> {
                // This child refers to one article of its parent by index instead of holding the
                // article itself.
                val parent = block.parent
                val size = parent.articles.size
                // Out-of-range indices are skipped. With two articles, num 0 and 1 are read, while
                // num 2 or -1 records nothing.
                if (block.num >= 0 && block.num < size) {
                    val article = parent.articles[block.num]
                    extractText(article.title, context)
                    extractText(article.description, context)
                }
            }

            else -> {}
        }
    }

    /**
     * Walks a rich-text tree down to its plain leaves. A node with children is treated as a
     * concatenation, a childless non-plain node is a wrapper whose inner text is unwrapped, and a
     * plain node contributes its string.
     */
    private fun extractTextFromRichText(richText: TL_iv.RichText?, context: TraversalContext) {
        if (richText == null || !context.richTexts.add(richText)) return

        // A null texts list counts as empty, so such a node is handled as a leaf or wrapper, not
        // as a container.
        if ((richText.texts?.size ?: 0) == 0) {
            if (richText is TL_iv.textPlain) {
                val text = richText.text
                if (text != null && text.isNotEmpty()) {
                    // The map is keyed by the string itself with its hashCode as the value.
                    // Identical strings appearing in different places therefore collapse into one
                    // entry; for example, two separate "Hello" leaves yield a single key. Null and
                    // empty strings are never added.
                    context.translationTextsToIds.put(text, text.hashCode())
                }
            } else if (richText.text != null) {
                extractTextFromRichText(richText.text, context)
            }
        } else {
            // Reached only when texts is non-null and non-empty, so the non-null assertion holds
            // here. Children are visited in order, which keeps the recorded text in reading order.
            for (childText in richText.texts!!) {
                extractTextFromRichText(childText, context)
            }
        }
    }

/*
 * Rewrites the text of an instant-view article in place, swapping each original string for a
 * translation found in a shared cache keyed by that string's hashCode. fillTextIntoBlock walks the
 * page block tree, recursing into nested blocks and handing captions, titles, cells and list text
 * to fillTextIntoRichText. That method descends rich text until it reaches plain-text leaves and
 * replaces their string. Related-article titles and descriptions are plain strings, so they go
 * through fillText instead. One TraversalContext is passed down a whole walk and remembers what
 * was visited, so a reused context skips everything it has already seen.
 */
/**
 * Has no instance state, so every instance reads the same companion cache.
 */

    /**
     * Dispatches on the concrete block type. A block type that has no branch here falls through
     * the when and is left unchanged, so only text reached through a listed field is translated.
     */
    private fun fillTextIntoBlock(block: TL_iv.PageBlock?, context: TraversalContext) {
        // each block is visited only once per traversal
        if (block == null || !context.blocks.add(block)) return

        when (block) {
            is TL_iv.pageBlockParagraph -> fillTextIntoRichText(block.text, context)
            is TL_iv.pageBlockEmbedPost -> {
                // Nested child blocks are filled before this block's own caption text and credit.
                for (childBlock in block.blocks) {
                    fillTextIntoBlock(childBlock, context)
                }
                fillTextIntoRichText(block.caption.text, context)
                fillTextIntoRichText(block.caption.credit, context)
            }
            is TL_iv.pageBlockSlideshow -> {
                for (childBlock in block.items) {
                    fillTextIntoBlock(childBlock, context)
                }
                fillTextIntoRichText(block.caption.text, context)
                fillTextIntoRichText(block.caption.credit, context)
            }
            is TL_iv.pageBlockEmbed_layer60 -> {
                fillTextIntoRichText(block.caption.text, context)
                fillTextIntoRichText(block.caption.credit, context)
            }
            is TL_iv.pageBlockPhoto -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockEmbed -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockMap -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is ArticleViewer.TL_pageBlockListParent -> {
                // List parents from ArticleViewer only group items, so each item is handed back to
                // this method.
                val parent = block
                for (item in parent.items) {
                    fillTextIntoBlock(item, context)
                }
            }
            is ArticleViewer.TL_pageBlockListItem -> {
                val listItem = block
                // textItem takes precedence over blockItem. If both are null, the item is skipped.
                if (listItem.textItem != null) {
                    fillTextIntoRichText(listItem.textItem, context)
                } else if (listItem.blockItem != null) {
                    fillTextIntoBlock(listItem.blockItem, context)
                }
            }
            is ArticleViewer.TL_pageBlockOrderedListParent -> {
                for (child in block.items) {
                    fillTextIntoBlock(child, context)
                }
            }
            is ArticleViewer.TL_pageBlockOrderedListItem -> {
                val listItem = block
                if (listItem.textItem != null) {
                    fillTextIntoRichText(listItem.textItem, context)
                } else if (listItem.blockItem != null) {
                    fillTextIntoBlock(listItem.blockItem, context)
                }
            }
            is TL_iv.inputPageBlockMap -> {
                fillTextIntoRichText(block.caption.text, context)
                fillTextIntoRichText(block.caption.credit, context)
            }
            is ArticleViewer.TL_pageBlockEmbedPostCaption -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockVideo -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockFooter -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockTable -> {
                fillTextIntoRichText(block.title, context);
                // The table title is filled first, then every cell row by row. Cells are RichText,
                // so they share the rich-text dedup set.
                for (row in block.rows) {
                    for (cell in row.cells) {
                        fillTextIntoRichText(cell.text, context);
                    }
                }
            }
            is TL_iv.pageBlockAuthorDate -> {
                fillTextIntoRichText(block.author, context);
            }
            is TL_iv.pageBlockAudio -> {
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockHeader -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockSubtitle -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockPreformatted -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockBlockquote -> {
                fillTextIntoRichText(block.text, context);
                fillTextIntoRichText(block.caption, context);
            }
            is TL_iv.pageBlockBlockquoteBlocks -> {
                for (child in block.blocks) {
                    fillTextIntoBlock(child, context)
                }
                fillTextIntoRichText(block.caption, context);
            }
            is TL_iv.pageBlockPullquote -> {
                fillTextIntoRichText(block.text, context);
                fillTextIntoRichText(block.caption, context);
            }
            is TL_iv.pageBlockDetails -> {
                fillTextIntoRichText(block.title, context);
                for (child in block.blocks) {
                    fillTextIntoBlock(child, context)
                }
            }
            is TL_iv.pageBlockKicker -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockList -> {
                for (item in block.items) {
                    // Only the two listed item kinds are handled. Any other item type is ignored.
                    when (item) {
                        is TL_iv.TL_pageListItemText -> {
                            fillTextIntoRichText(item.text, context)
                        }
                        is TL_iv.TL_pageListItemBlocks -> {
                            for (child in item.blocks) {
                                fillTextIntoBlock(child, context)
                            }
                        }
                    }
                }
            }
            is TL_iv.pageBlockOrderedList -> {
                for (item in block.items) {
                    when (item) {
                        is TL_iv.TL_pageListOrderedItemText -> {
                            fillTextIntoRichText(item.text, context)
                        }
                        is TL_iv.TL_pageListOrderedItemBlocks -> {
                            for (child in item.blocks) {
                                fillTextIntoBlock(child, context)
                            }
                        }
                    }
                }
            }
            is TL_iv.pageBlockTitle -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading1 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading2 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading3 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading4 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading5 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockHeading6 -> {
                fillTextIntoRichText(block.text, context)
            }
            is TL_iv.pageBlockRelatedArticles -> {
                // Titles and descriptions are plain strings assigned back directly. They are not
                // recorded in the context, so reaching the same article again through a
                // RelatedArticlesChild runs fillText on it again.
                for (article in block.articles) {
                    article.title = article.title?.let { fillText(it) }
                    article.description = article.description?.let { fillText(it) }
                }
                fillTextIntoRichText(block.title, context);
            }
            is TL_iv.pageBlockCollage -> {
                for (childBlock in block.items) {
                    fillTextIntoBlock(childBlock, context)
                }
                fillTextIntoRichText(block.caption.text, context);
                fillTextIntoRichText(block.caption.credit, context);
            }
            is TL_iv.pageBlockSubheader -> {
                fillTextIntoRichText(block.text, context);
            }
            is TL_iv.pageBlockCover -> {
                // The cover wraps a single block, which is filled through the same context.
                fillTextIntoBlock(block.cover, context)
            }
            is TL_iv.pageBlockThinking -> {
                fillTextIntoRichText(block.text, context);
            }
            is ArticleViewer.TL_pageBlockDetailsChild -> fillTextIntoBlock(block.block, context)
            is ArticleViewer.TL_pageBlockRelatedArticlesChild -> {
                // num indexes into the parent's article list. For example, with 3 articles, num
                // 0..2 is filled, while num 3 or -1 is skipped without throwing.
                val parent = block.parent
                val i = parent.articles.size
                if (block.num >= 0 && block.num < i) {
                    val article: TL_iv.pageRelatedArticle = parent.articles[block.num]
                    article.title = article.title?.let { fillText(it) }
                    article.description = article.description?.let { fillText(it) }
                }
            }


        }

    }

    /**
     * Recursively replaces plain-text leaves of a rich-text tree with cached translations.
     */
    private fun fillTextIntoRichText(text: TL_iv.RichText?, context: TraversalContext) {
        // add returns false for a node already in the set. That stops repeated work when one
        // RichText is shared between blocks.
        if (text == null || !context.richTexts.add(text)) return

        // The elvis binds before ==, so this is true when texts is null or empty, meaning the node
        // has no child list.
        if (text.texts?.size ?: 0 == 0) {
            if (text is TL_iv.textPlain) {
                val str = text.text
                // Null or empty leaves have nothing to look up and keep their value.
                if (str.isNullOrEmpty()) return

                val traSt = originHashCodeAndTranslatedStr[str.hashCode()]
                // If the hash has no entry, the leaf stays as it is. Any stored value, even an
                // empty string, replaces it.
                if (traSt != null) {
                    text.text = traSt
                }
            } else if (text.text != null) {
                // A node with no child list but a nested text, such as a styled wrapper, is
                // unwrapped and its inner text filled.
                fillTextIntoRichText(text.text, context)
            }
        } else {
            // Each child is filled in order, and each one also passes through the dedup check.
            text.texts.forEach {
                fillTextIntoRichText(it, context)
            }
        }

    }

    /**
     * Returns the cached translation, or the original when the entry is missing or empty. For
     * example, "Hello" with no entry comes back as "Hello".
     */
    private fun fillText(origin: String): String {
        val traSt = originHashCodeAndTranslatedStr[origin.hashCode()]
        if (!traSt.isNullOrEmpty()) {
            return traSt
        }
        return origin
    }


/**
 * Holds process-wide caches in its companion object, plus two context holders that carry per-run
 * state while copying or walking instant-view page trees.
 */

    // Copies and in-progress markers are keyed by object identity, not by equals().
    class DeepCopyContext(
        val pageCopies: MutableMap<TL_iv.Page, TL_iv.Page> = IdentityHashMap(),
        val blockCopies: MutableMap<TL_iv.PageBlock, TL_iv.PageBlock> = IdentityHashMap(),
        val richTextCopies: MutableMap<TL_iv.RichText, TL_iv.RichText> = IdentityHashMap(),
        val pagesInProgress: MutableSet<TL_iv.Page> = Collections.newSetFromMap(IdentityHashMap()),
        val blocksInProgress: MutableSet<TL_iv.PageBlock> = Collections.newSetFromMap(IdentityHashMap()),
        val richTextsInProgress: MutableSet<TL_iv.RichText> = Collections.newSetFromMap(IdentityHashMap()),
    )

    /**
     * The identity-based sets mark blocks and rich texts already visited, so a repeated object is
     * seen once; translationTextsToIds keeps insertion order.
     */
    class TraversalContext(
        val blocks: MutableSet<TL_iv.PageBlock> = Collections.newSetFromMap(IdentityHashMap()),
        val richTexts: MutableSet<TL_iv.RichText> = Collections.newSetFromMap(IdentityHashMap()),
        val translationTextsToIds: LinkedHashMap<String, Int> = LinkedHashMap()
    )

    // Joined from ArticleTranslationManagerSaveTranslatedTexts.kt (an extension of this class).
    suspend fun saveTranslatedTexts(
        translatedTexts: LinkedHashMap<Int, String>,
        toLangValue: String,
        webpageId: Long
    ) {
        // The map is written as a JSON object in the LinkedHashMap's insertion order, the same
        // form loadTranslatedTexts reads.
        val cacheKey = generateCacheKey("translated_texts_cache", toLangValue, webpageId)
        val cachedData = Gson().toJson(translatedTexts)
        val textRecord = TextRecord(cacheKey, cachedData)
        val textDao = database.textDao()
        textDao.insertOrUpdate(textRecord)
    }
}

/**
 * Pairs a result callback with a request id. It is the value type of the activeTranslations map.
 */
class ActiveTranslation(
    val callback: (Page?, Byte?, String?, String?, Boolean) -> Unit,
    val requestId: Int
)

// Joined from ArticleTranslationManagerTranslateWebPageCacheMissing.kt,
// ArticleTranslationManagerTranslateWebPageCached.kt and ArticleTranslationManagerTranslateWebPageSuccess.kt.

/**
 * A missing cached page is reported only through onError, with a fixed message.
 */
fun translateWebPageCacheMissing(requestCallBack: Callback) {
    requestCallBack.onError("cached_page is null")
}

/**
 * A null cacheWebPage is still delivered as success, not as an error.
 */
fun translateWebPageCached(requestCallBack: Callback, cacheWebPage: TLRPC.WebPage?) {
    requestCallBack.success(cacheWebPage)
}

/**
 * Passes the page to the callback unchanged, on the calling thread.
 */
fun translateWebPageSuccess(requestCallBack: Callback, page: TLRPC.WebPage) {
    requestCallBack.success(page)
}
