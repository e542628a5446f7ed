/*
 * Posts count as the same item when their metadata (the draft) is equal, and as unchanged when their stableKey
 * is equal.
 */
package app.watchvideo

/** Compares media posts by identity and content for adapter updates. */
object DiffCallback {
    fun hasSameKey(oldItem: MediaPost, newItem: MediaPost): Boolean =
        oldItem.metadata == newItem.metadata

    fun hasSameContent(oldItem: MediaPost, newItem: MediaPost): Boolean =
        oldItem.stableKey == newItem.stableKey
}
