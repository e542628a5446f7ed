/*
 * Builds an independent copy of an instant-view page block tree, creating a fresh object of the
 * same type for each block and filling it field by field. Every call shares one DeepCopyContext.
 * Its blockCopies map records each source block's copy before any nested content is copied, so
 * shared and back-pointing references resolve to that single copy. Its blocksInProgress set marks
 * the blocks being copied on the current path. Nested rich text, captions, table rows and list
 * items go through helper copiers that receive the same context; related articles, and fields
 * assigned directly, do not.
 */
package org.telegram.messenger

import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.ArticleViewer

/**
 * The shown code keeps no fields. All state of a copy run lives in the DeepCopyContext argument,
 * so two runs stay separate only if each uses its own context.
 */
class ArticleTranslationManager {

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
}
