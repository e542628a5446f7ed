// Parts of ArticleTranslationManager.2..8 left out when the pieces were built into one class
// (each a second version of a member the built class keeps). Not compiled.
// ---- cut from ArticleTranslationManager.kt: private companion duplicates
		/**
		 * Holds one translated WebPage per string key and lives in the companion, so entries
		 * outlive any single manager.
		 */
		private var originAndTranslatedWebPageMapCache = HashMap<String, TLRPC.WebPage>()

        // origin hashcode => translated text
        // 按原文hashCode缓存译文
		/**
		 * Maps a text's hashCode to its translation, keeping insertion order. Two different texts
		 * with equal hash codes would share one entry.
		 */
		private var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()
// ---- cut from ArticleTranslationManager.kt: LruCache version of the page cache (CacheUtils is not in the tree)
        /**
         * Lives in the companion, so every manager instance shares it; it holds at most 100
         * translated pages, keyed by language and page id through getKey.
         */
        var originAndTranslatedWebPageMapCache = CacheUtils.LruCache<String, TLRPC.WebPage>(100)
// ---- cut from ArticleTranslationManager.kt: scope on an obfuscated dispatcher (the class keeps its Dispatchers.IO scope)
	internal val scope = CoroutineScope(Dispatchers.OooO0O0())
// ---- cut from ArticleTranslationManager.kt: second database accessor (TimelineDatabase has no getInstance)
    /**
     * The database instance is obtained on first use, which happens inside an IO block.
     */
    private val database by lazy {
        TimelineDatabase.getInstance(ApplicationLoader.applicationContext)
    }
// ---- cut from ArticleTranslationManager.kt: fillText of .2 (the .7 version is kept)
    private fun fillText(text: String): String {
        // Looks up the translation by the text's hashCode and returns the text unchanged when
        // there is none.
        return originHashCodeAndTranslatedStr[text.hashCode()] ?: return text
    }
// ---- cut from ArticleTranslationManager.kt: .5's deepCopyBlock over TL_-named block types (the .4 version is kept)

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
// ---- cut from ArticleTranslationManager.kt: .5's DeepCopyContext (the .8 version is kept)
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
// ---- cut from ArticleTranslationManager.kt: .7's TraversalContext (the .8 version is kept)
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
