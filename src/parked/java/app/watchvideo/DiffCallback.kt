/*
 * Posts count as the same item when their source is equal, and as unchanged when their stableKey
 * is equal.
 */
package app.watchvideo

import app.list.diff.PairHandler

/** Compares media posts by identity and content for adapter updates. */
object DiffCallback : PairHandler<MediaPost> {
    override fun hasSameKey(oldItem: MediaPost, newItem: MediaPost): Boolean =
        oldItem.source == newItem.source

    override fun hasSameContent(oldItem: MediaPost, newItem: MediaPost): Boolean =
        oldItem.stableKey == newItem.stableKey
}
