/*
 * Turns a rich message into a flat list of translatable strings and writes translated strings back
 * into a deep copy, leaving the original untouched. splitMessage walks the message twice with
 * BlockCollector: once over the original to record its shape, and once over the copy to gather
 * text slots whose setters point into the copy. applyTexts then feeds the merged translations
 * through those setters in slot order. Both walks must give the same trace, and the blockquote
 * collapsed flags are carried from the original onto the copy.
 */
package com.lanmerex.language

import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import java.util.Collections
import java.util.IdentityHashMap

/**
 * 将 RichMessage 拆分为翻译文本槽位。
 */
class RichMessageSplitter {

    /**
     * richMessage is the deep copy that the slots write into, and texts[i] holds the source string
     * of slots[i], so all three stay aligned by index.
     */
    class SplitResult(
        val richMessage: TL_iv.RichMessage,
        val texts: ArrayList<TLRPC.TL_textWithEntities>,
        val slots: List<TextSlot>,
    )

    /**
     * The setter captures a node of the copied message, so calling applyValue changes that copy in
     * place.
     */
    class TextSlot(
        val source: String,
        private val setter: (String) -> Unit,
    ) {
        fun applyValue(value: String) {
            setter.invoke(value)
        }
    }

    /**
     * Returns null for a null message, a cyclic structure, a copy whose shape differs from the
     * original, or a message with no non-blank text to translate.
     */
    fun splitMessage(message: TL_iv.RichMessage?): SplitResult? {
        if (message == null) return null
        val expect = BlockCollector(false)
        for (block in message.blocks) expect.collectBlock(block)
        if (expect.aborted) return null

        // Slots are only gathered from the copy, so later writes never reach the caller's message.
        val copy = TLObject.deepCopy(message, TL_iv.RichMessage::TLdeserialize) ?: return null
        val actual = BlockCollector(true)
        for (block in copy.blocks) actual.collectBlock(block)

        if (actual.aborted || actual.slots.isEmpty()) return null
        // Besides checking that the two traces match, this sets each copied blockquote's collapsed
        // flag from the original blockquote at the same visit index.
        if (!copyCollapsedFlags(expect, actual)) return null

        val texts = ArrayList<TLRPC.TL_textWithEntities>(actual.slots.size)
        actual.slots.forEach { slot ->
            val text = TLRPC.TL_textWithEntities()
            text.text = slot.source
            texts.add(text)
        }
        // toList takes a snapshot, so the result does not share the collector's mutable list.
        return SplitResult(copy, texts, actual.slots.toList())
    }

    fun applyTexts(splitResult: SplitResult?, texts: List<TLRPC.TL_textWithEntities>?): TL_iv.RichMessage? {
        // The translated list must line up one-to-one with the slots, for example 3 slots need
        // exactly 3 texts.
        if (splitResult == null || texts == null || texts.size != splitResult.slots.size) {
            return null
        }
        // Every merge finishes before any setter runs, so a failed merge partway through returns
        // null and leaves the copy unchanged.
        val newTexts = ArrayList<String>(texts.size)
        texts.forEachIndexed { index, text ->
            val merged = TranslationTextUtils.mergeEntities(splitResult.texts[index], text) ?: return null
            val value = merged.text ?: return null
            newTexts.add(value)
        }
        // Writes go into the same copy each time, so a second call overwrites the first call's
        // values.
        splitResult.slots.forEachIndexed { index, slot ->
            slot.applyValue(newTexts[index])
        }
        return splitResult.richMessage
    }

    /**
     * Walks blocks and rich texts depth first, recording a trace of block classes, the blockquotes
     * in visit order, and (when collectTexts is true) one slot per non-blank plain string.
     */
    private class BlockCollector(private val collectTexts: Boolean) {
        val slots = ArrayList<TextSlot>()
        val collapsibles = ArrayList<TL_iv.pageBlockBlockquote>()
        val trace = ArrayList<String>()
        var aborted = false
            private set
        /**
         * Identity sets track objects by reference. active holds the nodes on the current
         * recursion path, and done holds the nodes already finished.
         */
        private val activeBlocks = newIdentitySet()
        private val doneBlocks = newIdentitySet()
        private val activeTexts = newIdentitySet()
        private val doneTexts = newIdentitySet()

        /**
         * Null or blank strings get no slot, and a collector with collectTexts false only records
         * the trace and the blockquotes.
         */
        fun addSlot(s: String?, setter: (String) -> Unit) {
            if (!collectTexts || s == null || s.isBlank()) return
            slots.add(TextSlot(s, setter))
        }

        fun collectBlock(block: TL_iv.PageBlock?) {
            if (block == null || aborted) return
            // A node reached a second time through another parent is skipped, so a shared
            // paragraph yields one slot and one trace entry.
            if (doneBlocks.contains(block)) return
            // 同一对象在处理中再次出现视为循环引用，中止收集
            if (!activeBlocks.add(block)) {
                aborted = true
                return
            }
            // The class name on entry, paired with "#end" on exit, encodes nesting, so a details
            // block holding one paragraph gives [Details, Paragraph, #end, #end].
            trace.add(block.javaClass.name)
            try {
                when (block) {
                    is TL_iv.pageBlockTitle -> collectText(block.text, true)
                    is TL_iv.pageBlockSubtitle -> collectText(block.text, true)
                    is TL_iv.pageBlockHeader -> collectText(block.text, true)
                    is TL_iv.pageBlockSubheader -> collectText(block.text, true)
                    is TL_iv.pageBlockParagraph -> collectText(block.text, true)
                    is TL_iv.pageBlockPreformatted -> collectText(block.text, true)
                    is TL_iv.pageBlockFooter -> collectText(block.text, true)
                    is TL_iv.pageBlockKicker -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading1 -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading2 -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading3 -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading4 -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading5 -> collectText(block.text, true)
                    is TL_iv.pageBlockHeading6 -> collectText(block.text, true)
                    is TL_iv.pageBlockThinking -> collectText(block.text, true)
                    is TL_iv.pageBlockBlockquote -> {
                        // The list position of a blockquote is the key used to pair it with its
                        // counterpart in the other message.
                        collapsibles.add(block)
                        collectText(block.text, true)
                        collectText(block.caption, true)
                    }
                    is TL_iv.pageBlockBlockquoteBlocks -> {
                        // Child blocks are visited before the caption, and the trace depends on
                        // that order.
                        block.blocks.forEach { collectBlock(it) }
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
                    is TL_iv.inputPageBlockMap,
                    -> collectCaption(block.caption)
                    is TL_iv.pageBlockAuthorDate -> collectText(block.author, true)
                    is TL_iv.pageBlockTable -> {
                        collectText(block.title, true)
                        block.rows.forEach { row ->
                            row.cells.forEach { cell -> collectText(cell.text, true) }
                        }
                    }
                    is TL_iv.pageBlockDetails -> {
                        collectText(block.title, true)
                        block.blocks.forEach { collectBlock(it) }
                    }
                    is TL_iv.pageBlockEmbedPost -> {
                        block.blocks.forEach { collectBlock(it) }
                        collectCaption(block.caption)
                    }
                    is TL_iv.pageBlockCollage -> {
                        block.items.forEach { collectBlock(it) }
                        collectCaption(block.caption)
                    }
                    is TL_iv.pageBlockSlideshow -> {
                        block.items.forEach { collectBlock(it) }
                        collectCaption(block.caption)
                    }
                    is TL_iv.pageBlockList -> {
                        block.items.forEach { item ->
                            when (item) {
                                is TL_iv.TL_pageListItemText -> collectText(item.text, true)
                                is TL_iv.TL_pageListItemBlocks -> item.blocks.forEach { collectBlock(it) }
                            }
                        }
                    }
                    is TL_iv.pageBlockOrderedList -> {
                        block.items.forEach { item ->
                            when (item) {
                                is TL_iv.TL_pageListOrderedItemText -> collectText(item.text, true)
                                is TL_iv.TL_pageListOrderedItemBlocks -> item.blocks.forEach { collectBlock(it) }
                            }
                        }
                    }
                    is TL_iv.pageBlockCover -> collectBlock(block.cover)
                    is TL_iv.pageBlockRelatedArticles -> {
                        collectText(block.title, true)
                        // Related-article fields are plain strings, so they become slots directly,
                        // without a rich-text walk.
                        block.articles.forEach { article ->
                            addSlot(article.title) { assignArticleTitle(article, it) }
                            addSlot(article.description) { assignArticleDescription(article, it) }
                            addSlot(article.author) { assignArticleAuthor(article, it) }
                        }
                    }
                }
            } finally {
                // Running in finally keeps the entry and exit markers balanced and moves the block
                // from active to done even when an exception leaves this method.
                trace.add("#end")
                activeBlocks.remove(block)
                doneBlocks.add(block)
            }
        }

        private fun collectCaption(caption: TL_iv.PageCaption?) {
            if (caption == null) return
            collectText(caption.text, true)
            collectText(caption.credit, true)
        }

        /**
         * collectPlain set to false still walks the subtree, so cycles are detected and nodes are
         * marked done, but no slots are added.
         */
        private fun collectText(text: TL_iv.RichText?, collectPlain: Boolean) {
            if (text == null || aborted) return
            // Applies the same rules as collectBlock: a finished text is skipped, and a text
            // already on the current path aborts the walk.
            if (doneTexts.contains(text)) return
            if (!activeTexts.add(text)) {
                aborted = true
                return
            }
            try {
                when (text) {
                    is TL_iv.textPlain -> {
                        if (collectPlain) {
                            // Only textPlain nodes produce slots, and every other text kind only
                            // passes collectPlain down to its children.
                            addSlot(text.text) { assignPlainText(text, it) }
                        }
                    }
                    is TL_iv.textConcat -> text.texts.forEach { collectText(it, collectPlain) }
                    is TL_iv.textDiff -> {
                        collectText(text.text, collectPlain)
                        collectText(text.old_text, collectPlain)
                    }
                    // 实体类文本（邮箱、电话、提及等）内部的纯文本不参与翻译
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
                    is TL_iv.textDate,
                    -> collectText(text.text, false)
                    else -> {
                        // Style wrappers and other kinds not listed above are walked through both
                        // their single text and their texts list, and collectPlain is kept as it
                        // is.
                        collectText(text.text, collectPlain)
                        text.texts.forEach { collectText(it, collectPlain) }
                    }
                }
            } finally {
                activeTexts.remove(text)
                doneTexts.add(text)
            }
        }

        companion object {
            /**
             * Backed by an IdentityHashMap, so membership depends on the reference and not on
             * equals.
             */
            fun newIdentitySet(): MutableSet<Any> =
                Collections.newSetFromMap(IdentityHashMap())

            /**
             * Only the textPlain branch passes this setter, so the cast always holds.
             */
            private fun assignPlainText(text: TL_iv.RichText, value: String) {
                (text as TL_iv.textPlain).text = value
            }

            private fun assignArticleTitle(article: TL_iv.pageRelatedArticle, value: String) {
                article.title = value
            }

            private fun assignArticleDescription(article: TL_iv.pageRelatedArticle, value: String) {
                article.description = value
            }

            private fun assignArticleAuthor(article: TL_iv.pageRelatedArticle, value: String) {
                article.author = value
            }
        }
    }

    companion object {
        /**
         * Returns false when either message is null or cyclic. When the shapes match, it also
         * copies a's blockquote collapsed flags onto b, so calling it can change b.
         */
        fun sameStructure(a: TL_iv.RichMessage?, b: TL_iv.RichMessage?): Boolean {
            if (a == null || b == null) return false
            val left = BlockCollector(false)
            for (block in a.blocks) left.collectBlock(block)
            val right = BlockCollector(false)
            for (block in b.blocks) right.collectBlock(block)
            if (left.aborted || right.aborted) return false
            // Comparing two messages needs no slots, so both collectors run with collectTexts
            // false.
            return copyCollapsedFlags(left, right)
        }

        // 结构一致时把 a 中引用块的折叠状态复制到 b
        private fun copyCollapsedFlags(a: BlockCollector, b: BlockCollector): Boolean {
            // List equality compares the class-name sequences element by element, so any
            // difference in block kinds, nesting or order fails the match.
            if (a.trace != b.trace) return false
            if (a.collapsibles.size != b.collapsibles.size) return false
            // Blockquotes are paired by visit index, which the matching traces show to be the same
            // position in both trees.
            a.collapsibles.forEachIndexed { index, left ->
                b.collapsibles[index].collapsed = left.collapsed
            }
            return true
        }
    }
}
