/*
 * Rewrites the text of an instant-view article in place, swapping each original string for a
 * translation found in a shared cache keyed by that string's hashCode. fillTextIntoBlock walks the
 * page block tree, recursing into nested blocks and handing captions, titles, cells and list text
 * to fillTextIntoRichText. That method descends rich text until it reaches plain-text leaves and
 * replaces their string. Related-article titles and descriptions are plain strings, so they go
 * through fillText instead. One TraversalContext is passed down a whole walk and remembers what
 * was visited, so a reused context skips everything it has already seen.
 */
package org.telegram.messenger

import java.util.LinkedHashMap
import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.ArticleViewer

/**
 * Has no instance state, so every instance reads the same companion cache.
 */
class ArticleTranslationManager {

    /**
     * The cache sits in the companion, so it is shared by all instances and lives as long as the
     * class. Only the hash of the original is kept as the key, so a lookup matches any string
     * whose hashCode equals it. LinkedHashMap keeps entries in insertion order.
     */
    companion object {
        // origin hashcode => translated text
        private var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()
    }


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
                    article.title = fillText(article.title)
                    article.description = fillText(article.description)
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
                    article.title = fillText(article.title)
                    article.description = fillText(article.description)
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

    // Blocks and rich texts already visited during one traversal
    class TraversalContext {
        /**
         * Typed as Any and compared by the objects' own equals and hashCode. A block reached again
         * through another parent is not revisited.
         */
        val blocks = HashSet<Any>()
        /**
         * Visited RichText nodes for this walk, checked by fillTextIntoRichText before any work on
         * a node.
         */
        val richTexts = HashSet<TL_iv.RichText>()
    }

}
