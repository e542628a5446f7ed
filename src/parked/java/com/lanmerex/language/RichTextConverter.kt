/*
 * Prepares a rich instant-view message for translation and writes the translated strings back into
 * it. extract walks the message once to record its block layout, then deep-copies it. It walks the
 * copy again to gather every translatable plain string as a slot holding a setter into that copy,
 * and rejects the result if the two walks differ or a cycle is found. The caller translates
 * ConvertResult.texts in order, and applyTranslations merges each answer with its source before
 * running any setter, so the copy is either fully updated or left untouched.
 */
package com.lanmerex.language

import java.util.Collections
import java.util.IdentityHashMap
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv

class RichTextConverter {

	/**
	 * Pairs a string read from the copied message with a closure that writes a replacement into
	 * the same field of that copy.
	 */
	class TextSlot(
			val source: String,
			private val setter: (String) -> Unit
	) {
		fun setValue(value: String) = setter(value)
	}

	/**
	 * texts and slots share one order: texts[i] was built from slots[i].source, and richMessage is
	 * the copy those slots write into.
	 */
	class ConvertResult(
			val richMessage: TL_iv.RichMessage,
			val texts: ArrayList<TLRPC.TL_textWithEntities>,
			val slots: List<TextSlot>
	)

	fun extract(message: TL_iv.RichMessage?) : ConvertResult? {
		if (message == null) return null

		/**
		 * This pass runs on the caller's message without gathering strings; it only builds the
		 * layout trace and the blockquote list used in the comparison below.
		 */
		val layoutCollector = TextCollector(collectTexts = false)
		message.blocks.forEach { block ->
			layoutCollector.collectBlock(block)
		}
		if (layoutCollector.aborted) return null

		val effectiveCollector = TextCollector(collectTexts = true)
		/**
		 * Slots are gathered from the copy so that applying translations never alters the caller's
		 * message.
		 */
		val copy = TLObject.deepCopy(message, TL_iv.RichMessage::TLdeserialize) ?: return null

		copy.blocks.forEach { block ->
			effectiveCollector.collectBlock(block)
		}
		/**
		 * The layout check also copies each original blockquote's collapsed flag onto the matching
		 * blockquote of the copy. A message with no non-blank translatable string yields null.
		 */
		if (effectiveCollector.aborted || effectiveCollector.texts.isEmpty() || !(layoutCollector hasSameLayout effectiveCollector)) return null

		/**
		 * Entities are left empty, so each request carries only the plain source string.
		 */
		val texts = effectiveCollector.texts.mapTo(ArrayList(effectiveCollector.texts.size)) { slot -> TLRPC.TL_textWithEntities().apply { text = slot.source } }
		return ConvertResult(
				richMessage = copy,
				texts = texts,
				slots = effectiveCollector.texts.toList()
		)
	}

	fun applyTranslations(r: ConvertResult?, translated: List<*>?) : TL_iv.RichMessage? {
		// A count mismatch means translations cannot be paired with slots by index, so nothing is
		// applied.
		if (r == null || translated == null || translated.size != r.slots.size) return null
		val targetTexts = ArrayList<String>(translated.size)
		translated.forEachIndexed { index, item ->
			val text = item as TLRPC.TL_textWithEntities
			// A null return here happens before any setter runs, so a failed merge leaves the copy
			// unchanged.
			val mergedText = TranslationController.mergeEntities(r.texts[index], text) ?: return null
			targetTexts.add(mergedText.text ?: return null)
		}
		r.slots.forEachIndexed { index, slot -> slot.setValue(targetTexts[index]) }
		return r.richMessage
	}

	/**
	 * Walks blocks depth-first, adding each block's class name and then a closing "#end" to trace,
	 * so two walks match only when nesting as well as block types agree. For example, a paragraph
	 * whose text is a formatting wrapper around textPlain "Hi" gives the trace [paragraph class
	 * name, "#end"] and, when collecting, one slot "Hi".
	 */
	private class TextCollector(private val collectTexts: Boolean) {
		val texts = ArrayList<TextSlot>()
		/**
		 * Kept in visit order so the layout comparison can pair quotes by index.
		 */
		val quotes = ArrayList<TL_iv.pageBlockBlockquote>()
		val trace = ArrayList<String>()
		var aborted = false
			private set
		// Identity sets: blocks/texts currently on the stack detect cycles, finished ones are skipped
		private val visitingBlocks = IdentitySetFactory.newIdentitySet()
		private val visitedBlocks = IdentitySetFactory.newIdentitySet()
		private val visitingTexts = IdentitySetFactory.newIdentitySet()
		private val visitedTexts = IdentitySetFactory.newIdentitySet()

		fun collectBlock(block: TL_iv.PageBlock?) {
			// A block that is already finished is skipped, so a block shared by two parents adds
			// its strings and trace entries only once.
			if (block == null || aborted || block in visitedBlocks) return
			// add fails only when the block is already on the current path, which means a cycle;
			// the whole walk is then abandoned.
			if (!visitingBlocks.add(block)) {
				aborted = true
				return
			}
			trace.add(block.javaClass.name)
			try {
				when(block) {
					is TL_iv.pageBlockTitle,
					is TL_iv.pageBlockSubtitle,
					is TL_iv.pageBlockHeader,
					is TL_iv.pageBlockSubheader,
					is TL_iv.pageBlockParagraph,
					is TL_iv.pageBlockPreformatted,
					is TL_iv.pageBlockFooter,
					is TL_iv.pageBlockKicker,
					is TL_iv.pageBlockHeading1,
					is TL_iv.pageBlockHeading2,
					is TL_iv.pageBlockHeading3,
					is TL_iv.pageBlockHeading4,
					is TL_iv.pageBlockHeading5,
					is TL_iv.pageBlockHeading6,
					is TL_iv.pageBlockThinking -> {
						collectText(block.text, true)
					}
					is TL_iv.pageBlockBlockquote -> {
						quotes += block
						collectText(block.text, true)
						collectText(block.caption, true)
					}
					is TL_iv.pageBlockBlockquoteBlocks -> {
						block.blocks.forEach(::collectBlock)
						collectText(block.caption, true)
					}
					is TL_iv.pageBlockPullquote -> {
						collectText(block.text, true)
						collectText(block.caption, true)
					}
					is TL_iv.pageBlockPhoto,
					is TL_iv.pageBlockVideo,
					is TL_iv.pageBlockAudio,
					is TL_iv.pageBlockEmbed,
					is TL_iv.pageBlockMap,
					is TL_iv.inputPageBlockMap -> {
						collectCaption(block.caption)
					}
					is TL_iv.pageBlockAuthorDate -> {
						collectText(block.author, true)
					}
					is TL_iv.pageBlockTable -> {
						collectText(block.title, true)
						block.rows.forEach { row ->
							row.cells.forEach { cell ->
								collectText(cell.text, true)
							}
						}
					}
					is TL_iv.pageBlockDetails -> {
						collectText(block.title, true)
						block.blocks.forEach(::collectBlock)
					}
					is TL_iv.pageBlockEmbedPost -> {
						block.blocks.forEach(::collectBlock)
						collectCaption(block.caption)
					}
					is TL_iv.pageBlockCollage -> {
						block.items.forEach(::collectBlock)
						collectCaption(block.caption)
					}
					is TL_iv.pageBlockSlideshow -> {
						block.items.forEach(::collectBlock)
						collectCaption(block.caption)
					}
					is TL_iv.pageBlockList -> {
						block.items.forEach { item ->
							when(item) {
								is TL_iv.TL_pageListItemText -> collectText(item.text, true)
								is TL_iv.TL_pageListItemBlocks -> item.blocks.forEach(::collectBlock)
							}
						}
					}
					is TL_iv.pageBlockOrderedList -> {
						block.items.forEach { item ->
							when(item) {
								is TL_iv.TL_pageListOrderedItemText -> collectText(item.text, true)
								is TL_iv.TL_pageListOrderedItemBlocks -> item.blocks.forEach(::collectBlock)
							}
						}
					}
					is TL_iv.pageBlockCover -> {
						collectBlock(block.cover)
					}
					is TL_iv.pageBlockRelatedArticles -> {
						collectText(block.title, true)
						// Article title, description and author are plain strings rather than rich
						// text, so they become slots directly.
						block.articles.forEach { article ->
							addText(article.title) { article.title = it }
							addText(article.description) { article.description = it }
							addText(article.author) { article.author = it }
						}
					}
				}
			} finally {
				// Runs even if a branch throws. Block types not listed above still get their name
				// and "#end" in the trace.
				trace.add("#end")
				visitingBlocks -= block
				visitedBlocks += block
			}
		}

		private fun collectCaption(caption: TL_iv.PageCaption?) {
			if (caption == null) return
			collectText(caption.text, true)
			collectText(caption.credit, true)
		}

		/**
		 * allowTranslation passes down to every nested part, so once an entity type turns it off,
		 * nothing beneath that entity is collected.
		 */
		private fun collectText(text: TL_iv.RichText?, allowTranslation: Boolean) {
			if (text == null || aborted || text in visitedTexts) return
			if (!visitingTexts.add(text)) {
				aborted = true
				return
			}
			try {
				when(text) {
					is TL_iv.textPlain -> {
						if (allowTranslation) {
							addText(text.text) { text.text = it }
						}
					}
					is TL_iv.textConcat -> text.texts.forEach { collectText(it, allowTranslation) }
					is TL_iv.textDiff -> {
						collectText(text.text, allowTranslation)
						collectText(text.old_text, allowTranslation)
					}
					is TL_iv.textEmail,
					is TL_iv.textPhone,
					is TL_iv.textMention,
					is TL_iv.textHashtag,
					is TL_iv.textBotCommand,
					is TL_iv.textCashtag,
					is TL_iv.textAutoUrl,
					is TL_iv.textAutoEmail,
					is TL_iv.textAutoPhone,
					is TL_iv.textBankCard,
					is TL_iv.textMentionName,
					is TL_iv.textDate -> {
						// Emails, phones, mentions, dates and similar entities are still walked
						// for cycle checks, but their text stays untranslated; a textPhone
						// wrapping a textPlain adds no slot.
						collectText(text.text, false)
					}
					else -> {
						// Any other wrapper passes both its inner text and its child list through
						// with the same flag.
						collectText(text.text, allowTranslation)
						text.texts.forEach { collectText(it, allowTranslation) }
					}
				}
			} finally {
				visitingTexts -= text
				visitedTexts += text
			}
		}

		private fun addText(text: String?, setter: (String) -> Unit) {
			// Null or blank strings get no slot, so whitespace-only text is never sent for
			// translation.
			if (collectTexts && text != null && !text.isBlank()) {
				texts += TextSlot(text, setter)
			}
		}

		private companion object IdentitySetFactory {
			/**
			 * Membership compares references, not equals, so two equal but separate objects are
			 * tracked apart.
			 */
			fun newIdentitySet(): MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
		}
	}

	companion object {
		/**
		 * Walks both messages without collecting strings. It returns false if either message is
		 * null or either walk hits a cycle, and on a match the second message's blockquotes take
		 * the first message's collapsed values.
		 */
		fun hasSameLayout(first: TL_iv.RichMessage?, second: TL_iv.RichMessage?) : Boolean {
			if (first == null || second == null) return false
			val firstCollector = TextCollector(collectTexts = false)
			first.blocks.forEach { block -> firstCollector.collectBlock(block) }
			val secondCollector = TextCollector(collectTexts = false)
			second.blocks.forEach { block -> secondCollector.collectBlock(block) }
			return !firstCollector.aborted && !secondCollector.aborted && firstCollector hasSameLayout secondCollector
		}

		// On a match, the collapsed state of each blockquote is carried over to the other collector's quotes
		private infix fun TextCollector.hasSameLayout(other: TextCollector) : Boolean {
			// The trace lists are compared element by element, and the quote counts must match
			// before the quotes are paired by index.
			if (trace != other.trace || quotes.size != other.quotes.size) return false
			quotes.forEachIndexed { index, quote ->
				other.quotes[index].collapsed = quote.collapsed
			}
			return true
		}
	}
}
