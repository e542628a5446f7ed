/*
 * Represents a piece of media as a plain value made of its kind, the key of the message it came
 * from, a numeric id and the identities of its thumbnails. Two sources built from equal inputs
 * compare equal. Instances come only from create.
 */
package app.watchvideo

class MediaSource private constructor(
    val kind: Preconditions,
    val sourceMessageKey: WatchVideoMessageKey,
    val id: Long,
    thumbs: List<WatchVideoThumbIdentity>,
) {
    val thumbs: List<WatchVideoThumbIdentity> = immutableList(thumbs)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MediaSource) {
            return false
        }
        return kind == other.kind &&
            sourceMessageKey == other.sourceMessageKey &&
            id == other.id &&
            thumbs == other.thumbs
    }

    override fun hashCode(): Int {
        // Combines all four fields with the usual multiply-by-31 scheme, the same fields equals
        // checks, so equal sources always hash alike; thumbs contributes its element-wise list
        // hash.
        return ((kind.hashCode() * 31 + sourceMessageKey.hashCode()) * 31 + id.hashCode()) * 31 + thumbs.hashCode()
    }

    companion object {
        fun create(
            kind: Preconditions,
            sourceMessageKey: WatchVideoMessageKey,
            id: Long,
            thumbs: List<WatchVideoThumbIdentity>,
        ): MediaSource {
            return MediaSource(kind, sourceMessageKey, id, thumbs)
        }
    }
}
