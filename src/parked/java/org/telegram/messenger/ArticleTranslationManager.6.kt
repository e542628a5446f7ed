/*
 * Builds copies of instant-view web pages and collects translatable text from their page blocks.
 * The copy routine takes field values from the source one by one and routes only the cached page
 * through a context-aware copy. The traversal starts from a block, dispatches on its type, and
 * descends into nested blocks and rich text. It records each non-empty plain string in the
 * traversal context's translation map. The context's block and rich-text collections are checked
 * on every entry, so a node already seen is skipped and shared or cyclic references end there.
 */
package org.telegram.messenger

import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.ArticleViewer

object ArticleTranslationManager {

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

}
