package org.telegram.messenger

import java.util.Collections
import java.util.IdentityHashMap
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv

/**
 * Holds process-wide caches in its companion object, plus two context holders that carry per-run
 * state while copying or walking instant-view page trees.
 */
class ArticleTranslationManager {

    companion object {
        /**
         * This lives in the companion, so every instance shares one map; a plain HashMap is not
         * synchronized, so concurrent writers need outside locking.
         */
        var originAndTranslatedWebPageMapCache = HashMap<String, TLRPC.WebPage>()
        /**
         * Iteration follows insertion order, and putting an existing key again keeps that key's
         * original position.
         */
        var originHashCodeAndTranslatedStr = LinkedHashMap<Int, String>()
    }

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

}
