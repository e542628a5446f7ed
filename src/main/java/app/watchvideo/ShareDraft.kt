/*
 * Holds a share's ordered keys, cover, text fields, ratio and optional limit as a value object.
 * The three lists are copied into unmodifiable lists on construction, and equals and hashCode
 * cover every field, so drafts built from equal inputs are equal. Instances come only from create,
 * which forwards to the private constructor.
 */
package app.watchvideo

/**
 * Immutable snapshot of the ordered message and video keys, cover identity,
 * text fields and hashtags of a share.
 */
class ShareDraft private constructor(
    messageKeys: List<Any>,
    videoKeys: List<Any>,
    val coverIdentity: MediaSource,
    val text: String,
    val title: String,
    hashtags: List<String>,
    val caption: String?,
    val footer: String?,
    val ratio: Double,
    val limit: Int?,
) {
    /**
     * Copied here so that later changes to the caller's list do not alter the draft or its hash.
     */
    val messageKeys: List<Any> = immutableList(messageKeys)
    val videoKeys: List<Any> = immutableList(videoKeys)
    val hashtags: List<String> = immutableList(hashtags)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareDraft) return false
        // ratio is compared by its bits, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches the Double.hashCode used below.
        return messageKeys == other.messageKeys &&
            videoKeys == other.videoKeys &&
            coverIdentity == other.coverIdentity &&
            text == other.text &&
            title == other.title &&
            hashtags == other.hashtags &&
            caption == other.caption &&
            footer == other.footer &&
            ratio.toBits() == other.ratio.toBits() &&
            limit == other.limit
    }

    /**
     * Combines the fields in declaration order with multiplier 31. A null caption, footer or limit
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = messageKeys.hashCode()
        result = result * 31 + videoKeys.hashCode()
        result = result * 31 + coverIdentity.hashCode()
        result = result * 31 + text.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + hashtags.hashCode()
        result = result * 31 + (caption?.hashCode() ?: 0)
        result = result * 31 + (footer?.hashCode() ?: 0)
        result = result * 31 + ratio.hashCode()
        result = result * 31 + (limit?.hashCode() ?: 0)
        return result
    }

    companion object {
        fun create(
            orderedMessageKeys: List<Any>,
            orderedVideoKeys: List<Any>,
            coverIdentity: MediaSource,
            text: String,
            title: String,
            hashtags: List<String>,
            caption: String?,
            footer: String?,
            ratio: Double,
            limit: Int?,
        ) = ShareDraft(
            orderedMessageKeys,
            orderedVideoKeys,
            coverIdentity,
            text,
            title,
            hashtags,
            caption,
            footer,
            ratio,
            limit
        )
    }
}
