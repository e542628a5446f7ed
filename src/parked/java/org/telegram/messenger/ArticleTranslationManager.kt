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

import ai.AiResultListener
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

/**
 * Every instance shares the companion caches, so clearing them through one manager affects all
 * managers.
 */
class ArticleTranslationManager {

	companion object {
		@SuppressLint("StaticFieldLeak")
		private const val IS_AUTO_TRANSLATE_PREVIEW = "is_auto_translate_preview"
		private const val IS_AUTO_TRANSLATE_WEBLINK = "is_auto_translate_weblink"
		private const val PREFIX_TRANSLATED_TEXTS = "translated_texts_cache"

		/**
		 * Holds one translated WebPage per string key and lives in the companion, so entries
		 * outlive any single manager.
		 */
		private var originAndTranslatedWebPageMapCache = HashMap<String, TLRPC.WebPage>()

		/**
		 * Maps a text's hashCode to its translation, keeping insertion order. Two different texts
		 * with equal hash codes would share one entry.
		 */
		private var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()
	}

	internal val scope = CoroutineScope(Dispatchers.OooO0O0())
	/**
	 * Resolved on first access, so creating a manager does not open the database.
	 */
	private val database: TimelineDatabase by lazy {
		TimelineDatabaseHolder.getDefaultDatabase()
	}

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

	private fun deepCopyWebPage(source: TLRPC.WebPage): TLRPC.WebPage? {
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
		s: String,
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
}
