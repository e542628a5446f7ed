package app.watchvideo

/**
 * One thumbnail of a preview as a plain value (type, size in pixels, byte size and a hash of the
 * inline bytes), so two MediaSource values compare without touching the TL objects.
 */
data class WatchVideoThumbIdentity(
    val type: String,
    val w: Int,
    val h: Int,
    val size: Int,
    val bytesHash: Int,
)
