/*
 * Builds detached deep copies of Instant View pages and keeps the translated ones in a cache keyed
 * by article URL. saveFinalTranslation is the entry point: it creates one DeepCopyContext and
 * hands it to deepCopyPage, which walks into deepCopyBlock for every block, which in turn calls
 * deepCopyRichText for captions and text runs. The single context is shared by the whole
 * recursion. Its identity maps make a node that is reached twice map to one copy, and its
 * in-progress sets stop re-entry into a node that is still being built. Only the finished copy
 * reaches the cache, and writes to it happen under a lock on the map.
 */
package org.telegram.messenger

import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import org.telegram.tgnet.tl.TL_iv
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

class ArticleTranslationManager(
    private val currentAccount: Int
) {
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

    /**
     * Returns a new block of the matching class with nested rich text and child blocks
     * deep-copied. It returns null only for a null input or a block that is re-entered while still
     * being copied.
     */
    private fun deepCopyBlock(block: PageBlock?, context: DeepCopyContext): PageBlock? {
        if (block == null) {
            return null
        }

        // When the same block object appears in two places in a page, both places get one shared
        // copy.
        context.blockCopies[block]?.let { return it }

        if (!context.blocksInProgress.add(block)) {
            return null
        }

        try {
            val copy: PageBlock
            // Each branch registers its copy before recursing, which is the same rule as for rich
            // text. A child that refers back to this block therefore receives this copy.
            when (block) {
                is TL_iv.TL_pageBlockAuthorDate -> {
                    copy = TL_iv.TL_pageBlockAuthorDate()
                    context.blockCopies[block] = copy
                    copy.published_date = block.published_date
                    // The publish date is copied as a value, and the author rich text is
                    // deep-copied.
                    copy.author = deepCopyRichText(block.author, context)
                }

                is TL_iv.TL_pageBlockBlockquote -> {
                    copy = TL_iv.TL_pageBlockBlockquote()
                    context.blockCopies[block] = copy
                    copy.caption = deepCopyRichText(block.caption, context)
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockCollage -> {
                    copy = TL_iv.TL_pageBlockCollage()
                    context.blockCopies[block] = copy
                    copy.caption = deepCopyRichText(block.caption, context)
                    // The item list is new, but the collage items are the same objects as in the
                    // source. Only the caption is deep-copied.
                    copy.items = ArrayList(block.items)
                }

                is TL_iv.TL_pageBlockCover -> {
                    copy = TL_iv.TL_pageBlockCover()
                    context.blockCopies[block] = copy
                    // The cover is itself a block and goes through the same memo and re-entry
                    // guard. A cover that is being copied already comes back as null.
                    copy.cover = deepCopyBlock(block.cover, context)
                }

                is TL_iv.TL_pageBlockDetails -> {
                    // The open flag is set inside apply, before the copy is registered, so the
                    // registered object already holds it.
                    copy = TL_iv.TL_pageBlockDetails().apply {
                        open = block.open
                    }
                    context.blockCopies[block] = copy
                    copy.title = deepCopyRichText(block.title, context)
                    copy.blocks = ArrayList()
                }

                is TL_iv.TL_pageBlockDivider -> {
                    copy = TL_iv.TL_pageBlockDivider()
                    context.blockCopies[block] = copy
                }

                is TL_iv.TL_pageBlockEmbed -> {
                    copy = TL_iv.TL_pageBlockEmbed()
                    context.blockCopies[block] = copy
                    copy.full_width = block.full_width
                    copy.allow_scrolling = block.allow_scrolling
                    copy.url = block.url
                    copy.html = block.html
                    copy.poster_photo_id = block.poster_photo_id
                    copy.w = block.w
                    copy.h = block.h
                    copy.caption = deepCopyRichText(block.caption, context)
                }

                is TL_iv.TL_pageBlockEmbedPost -> {
                    copy = TL_iv.TL_pageBlockEmbedPost()
                    context.blockCopies[block] = copy
                    copy.url = block.url
                    copy.webpage_id = block.webpage_id
                    copy.author_photo_id = block.author_photo_id
                    copy.author = block.author
                    copy.date = block.date
                    copy.blocks = ArrayList()
                    copy.caption = deepCopyRichText(block.caption, context)
                }

                is TL_iv.TL_pageBlockFooter -> {
                    copy = TL_iv.TL_pageBlockFooter()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockKicker -> {
                    copy = TL_iv.TL_pageBlockKicker()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockList -> {
                    copy = TL_iv.TL_pageBlockList()
                    context.blockCopies[block] = copy
                    copy.items = ArrayList()
                    // The items are copied in order. Null items and items skipped by the guard are
                    // left out, so a list of 3 with one null item becomes a list of 2.
                    for (listBlock in block.items) {
                        deepCopyBlock(listBlock, context)?.let { copy.items.add(it) }
                    }
                }

                is TL_iv.TL_pageBlockOrderedList -> {
                    copy = TL_iv.TL_pageBlockOrderedList()
                    context.blockCopies[block] = copy
                    copy.items = ArrayList()
                    for (listBlock in block.items) {
                        deepCopyBlock(listBlock, context)?.let { copy.items.add(it) }
                    }
                }

                is TL_iv.TL_pageBlockListItem_layer82 -> {
                    // The layer82 item branches come before the plain item branches. If the
                    // layer82 classes extend the plain ones, this order is what keeps their layer
                    // class in the copy.
                    copy = TL_iv.TL_pageBlockListItem_layer82()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockListItem -> {
                    copy = TL_iv.TL_pageBlockListItem()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockListOrderedItem_layer82 -> {
                    copy = TL_iv.TL_pageBlockListOrderedItem_layer82().apply {
                        // The item number is copied so that the numbering survives, and the item
                        // text is deep-copied below.
                        num = block.num
                    }
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockListOrderedItem -> {
                    copy = TL_iv.TL_pageBlockListOrderedItem().apply {
                        num = block.num
                    }
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockMap -> {
                    copy = TL_iv.TL_pageBlockMap()
                    context.blockCopies[block] = copy
                    copy.caption = deepCopyRichText(block.caption, context)
                    // The geo point is assigned by reference; zoom and size are copied as values.
                    copy.geo = block.geo
                    copy.zoom = block.zoom
                    copy.w = block.w
                    copy.h = block.h
                }

                is TL_iv.TL_pageBlockParagraph -> {
                    copy = TL_iv.TL_pageBlockParagraph()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockPhoto -> {
                    copy = TL_iv.TL_pageBlockPhoto()
                    context.blockCopies[block] = copy
                    // The photo reference, link and webpage id are copied as values, so the copy
                    // shows the same photo and link target.
                    copy.photo_id = block.photo_id
                    copy.caption = deepCopyRichText(block.caption, context)
                    copy.url = block.url
                    copy.webpage_id = block.webpage_id
                    copy.isGif = block.isGif
                }

                is TL_iv.TL_pageBlockPreformatted -> {
                    copy = TL_iv.TL_pageBlockPreformatted()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                    copy.language = block.language
                }

                is TL_iv.TL_pageBlockPullquote -> {
                    copy = TL_iv.TL_pageBlockPullquote()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                    copy.caption = deepCopyRichText(block.caption, context)
                }

                is TL_iv.TL_pageBlockPhotoAutoplay -> {
                    copy = TL_iv.TL_pageBlockPhotoAutoplay()
                    context.blockCopies[block] = copy
                    copy.photo_id = block.photo_id
                    copy.caption = deepCopyRichText(block.caption, context)
                    copy.url = block.url
                    copy.webpage_id = block.webpage_id
                    copy.isGif = block.isGif
                }

                is TL_iv.TL_pageBlockRelatedArticles -> {
                    copy = TL_iv.TL_pageBlockRelatedArticles()
                    context.blockCopies[block] = copy
                    // Related articles are not deep-copied: each non-null entry is added as the
                    // same object, and nulls are dropped. For example, [a, null, b] becomes [a,
                    // b].
                    copy.articles = ArrayList()
                    for (relatedBlock in block.articles) {
                        relatedBlock?.let { copy.articles.add(it) }
                    }
                    // The placement fields start at their defaults (_placed false, index 0, last
                    // false) instead of taking the source's values.
                    copy._placed = false
                    copy.index = 0
                    copy.last = false
                }

                is TL_iv.TL_pageBlockSlideshow -> {
                    copy = TL_iv.TL_pageBlockSlideshow()
                    context.blockCopies[block] = copy
                    copy.items = ArrayList()
                    // Slides are copied like list items: nulls and guarded entries are dropped,
                    // and the caption is deep-copied afterwards.
                    for (slideshowItem in block.items) {
                        deepCopyBlock(slideshowItem, context)?.let { copy.items.add(it) }
                    }
                    copy.caption = deepCopyRichText(block.caption, context)
                }

                is TL_iv.TL_pageBlockSubheader -> {
                    copy = TL_iv.TL_pageBlockSubheader()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockSubtitle -> {
                    copy = TL_iv.TL_pageBlockSubtitle()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockTable -> {
                    copy = TL_iv.TL_pageBlockTable()
                    context.blockCopies[block] = copy
                    // The two style flags are copied, and the rows below are rebuilt as new
                    // TL_pageTableRow objects instead of being shared with the source.
                    copy.bordered = block.bordered
                    copy.striped = block.striped
                    copy.title = deepCopyRichText(block.title, context)
                    copy.rows = ArrayList()
                    for (row in block.rows) {
                        val rowBlock = TL_iv.TL_pageTableRow()
                        // A null row, or a row whose cells are null, still adds an empty row, so
                        // the copy has the same number of rows as the source.
                        row?.cells?.let { cells ->
                            for (cellBlock in cells) {
                                // Null cells are skipped, so a row of [c1, null, c2] keeps two
                                // cells.
                                var rowCopy = cellBlock ?: continue
                                // For the two known cell classes, the object returned by copy()
                                // gets a freshly deep-copied text. A cell of any other class falls
                                // through and is added as the same object.
                                when (rowCopy) {
                                    is TL_iv.TL_pageTableCell_layer82 -> {
                                        rowCopy = rowCopy.copy().apply {
                                            text = deepCopyRichText(cellBlock.text, context)
                                        }
                                    }

                                    is TL_iv.TL_pageTableCell -> {
                                        rowCopy = rowCopy.copy().apply {
                                            text = deepCopyRichText(cellBlock.text, context)
                                        }
                                    }
                                }
                                rowBlock.cells.add(rowCopy)
                            }
                        }
                        // The rebuilt row is added even if none of its cells survived.
                        copy.rows.add(rowBlock)
                    }
                }

                is TL_iv.TL_pageBlockTitle -> {
                    copy = TL_iv.TL_pageBlockTitle()
                    context.blockCopies[block] = copy
                    copy.text = deepCopyRichText(block.text, context)
                }

                is TL_iv.TL_pageBlockVideo -> {
                    copy = TL_iv.TL_pageBlockVideo()
                    context.blockCopies[block] = copy
                    copy.caption = deepCopyRichText(block.caption, context)
                    copy.autoplay = block.autoplay
                    copy.loop = block.loop
                    copy.video_id = block.video_id
                }

                is TL_iv.TL_pageBlockUnsupported -> {
                    // Unsupported blocks, and in the else branch below every block type not listed
                    // here, become an empty TL_pageBlockUnsupported, so their content is not
                    // carried over.
                    copy = TL_iv.TL_pageBlockUnsupported()
                    context.blockCopies[block] = copy
                }

                else -> {
                    copy = TL_iv.TL_pageBlockUnsupported()
                    context.blockCopies[block] = copy
                }
            }

            return copy
        } finally {
            context.blocksInProgress.remove(block)
        }
    }

    /**
     * Holds the memo and guard state for one deep copy. Each node kind has two collections: a copy
     * map, filled before recursion, and an in-progress set, cleared in finally. All six are keyed
     * by object identity, so only the very same instance counts as already copied, never an
     * equal-looking one. The collections are not synchronized, so a context must stay within one
     * copy operation on one thread.
     */
    class DeepCopyContext {
        val pageCopies = IdentityHashMap<Page, Page>()
        val pagesInProgress = Collections.newSetFromMap(IdentityHashMap<Page, Boolean>())
        val blockCopies = IdentityHashMap<PageBlock, PageBlock>()
        val blocksInProgress = Collections.newSetFromMap(IdentityHashMap<PageBlock, Boolean>())
        val richTextCopies = IdentityHashMap<RichText, RichText>()
        val richTextsInProgress = Collections.newSetFromMap(IdentityHashMap<RichText, Boolean>())
    }
}

/**
 * Pairs a result callback with a request id. It is the value type of the activeTranslations map.
 */
class ActiveTranslation(
    val callback: (Page?, Byte?, String?, String?, Boolean) -> Unit,
    val requestId: Int
)
