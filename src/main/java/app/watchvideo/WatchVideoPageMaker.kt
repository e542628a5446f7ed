/*
 * Turns one batch of fetched messages into a read-only list of MediaPost entries, one for each
 * message group that holds at least one watchable video. buildWatchVideoPages groups valid
 * messages by resolved identity and drops groups the ads decision excludes. It sorts each group
 * oldest first, then takes the preview, caption, hashtags, quality, subtitle, duration and views
 * from it. Hashtags come from usable hashtag entities, or else from a regex scan, and their '#'
 * positions let removeHashtags build the display caption.
 */
package app.watchvideo

import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import java.util.Locale

internal class WatchVideoPageMaker(private val config: SearchFilters) {

  fun buildWatchVideoPages(messagesInApiOrder: List<MessageObject>, adsDecision: ClassificationResult): List<MediaPost> {
    // Insertion-ordered, so groups appear in the deck in the order their first message arrived
    // from the API.
    val groups = linkedMapOf<MessageIdentity, MutableList<MessageObject>>()
    for (msg in messagesInApiOrder) {
      // Skipping invalid messages here means the later WatchVideoMessageKey.fromMessage calls,
      // which require validity, do not throw.
      if (!WatchVideoMessageKey.isValidMessage(msg)) {
        continue
      }
      val groupKey = MessageIdentity.RESOLVER.resolve(msg)
      if (adsDecision.excludedGroupKeys.contains(groupKey)) {
        continue
      }
      groups.getOrPut(groupKey) { mutableListOf() }.add(msg)
    }

    val deck = mutableListOf<MediaPost>()
    for ((groupKey, groupMessages) in groups) {
        val msgsOldestFirst = groupMessages.toMutableList()
        // Ties on date fall back to id, so messages with the same timestamp still keep a fixed
        // order.
        msgsOldestFirst.sortWith(BY_DATE_THEN_ID)

        val videoMessages = msgsOldestFirst.filter { VideoMessageFilter.isWatchableVideo(it) }
        // Groups such as photo-only albums produce no post at all.
        if (videoMessages.isEmpty()) {
          continue
        }

        val preview = buildMediaPreview(msgsOldestFirst, videoMessages)

        // Caption, entities and views all come from the first message with a non-blank text.
        val captionMessage = msgsOldestFirst.firstOrNull { msg ->
            msg.messageOwner.message?.isNotBlank() == true
        }
        val primaryCaption = captionMessage?.messageOwner?.message ?: ""

        val captionEntities = captionMessage?.messageOwner?.entities

        val hashtagResult = extractHashtags(primaryCaption, captionEntities)
        val displayCaption = removeHashtags(primaryCaption, hashtagResult.hashOffsets)
        val hashtags = hashtagResult.tags
        val quality = findIgnoreCase(primaryCaption, config.qualities)
        val subtitle = findIgnoreCase(primaryCaption, config.subtitles)

        // Null unless the caption message reports a positive view count.
        val sourceViews = captionMessage?.messageOwner?.views?.takeIf { it > 0 }

        // Duration comes from the newest video in the group and is clamped to zero or more.
        deck.add(
            MediaPost.create(
                stableKey = groupKey,
                cover = preview,
                orderedMessageKeys = msgsOldestFirst.map { msg ->
                  WatchVideoMessageKey.fromMessage(msg)
                },
                orderedVideoKeys = videoMessages.map { msg ->
                  WatchVideoMessageKey.fromMessage(msg)
                },
                text = primaryCaption,
                title = displayCaption,
                hashtags = hashtags,
                sourceCaption = quality,
                sourceAuthor = subtitle,
                sourceScore = videoMessages.last().duration.coerceAtLeast(0.0),
                sourceCount = sourceViews,
                videoMessages = videoMessages
            )
        )
    }

    // Callers receive a read-only view of the deck.
    return java.util.Collections.unmodifiableList(deck)
  }

  private fun extractHashtags(
    text: String,
    entities: List<TLRPC.MessageEntity>?
  ): HashtagExtraction {
    if (text.isEmpty()) return HashtagExtraction.EMPTY
    val fromEntities = mutableListOf<String>()
    val offsets = mutableListOf<Int>()
    for (entity in entities ?: emptyList()) {
      if (entity !is TLRPC.TL_messageEntityHashtag) continue
      // A length of 1 would cover only the '#' itself, so such entities are skipped.
      if (entity.offset < 0 || entity.length <= 1) continue
      // The sum is done as Long so that a huge offset plus length cannot overflow Int and get past
      // the bounds check.
      val end = entity.offset.toLong() + entity.length.toLong()
      if (end > text.length) continue
      val token = text.substring(entity.offset, end.toInt())
      if (token.startsWith('#')) {
        fromEntities.add(token)
        offsets.add(entity.offset)
      }
    }
    // Usable entities take priority; the regex fallback runs only when none passed the checks
    // above.
    if (fromEntities.isNotEmpty()) {
      return HashtagExtraction(distinctTagsIgnoreCase(fromEntities), offsets)
    }

    val tagTokens = mutableListOf<String>()
    val tagOffsets = mutableListOf<Int>()
    for (match in HASHTAG_REGEX.findAll(text)) {
      tagTokens.add(match.value)
      tagOffsets.add(match.range.first)
    }
    return HashtagExtraction(distinctTagsIgnoreCase(tagTokens), tagOffsets)
  }

  /**
   * Deletes only the '#' at each recorded offset and keeps the tag word, then collapses whitespace
   * and trims; e.g. "Movie #Action  HD" with offset 6 gives "Movie Action HD".
   */
  private fun removeHashtags(text: String, hashOffsets: List<Int>): String {
    if (text.isEmpty()) return ""
    if (hashOffsets.isEmpty()) return text.replace(WHITESPACE_REGEX, " ").trim()
    val hashStarts = hashOffsets.toHashSet()
    val builder = StringBuilder(text.length)
    for (i in text.indices) {
      // The '#' test ensures that an offset which does not point at a hash removes nothing.
      if (text[i] == '#' && hashStarts.contains(i)) {
        continue
      }
      builder.append(text[i])
    }
    return builder.toString().replace(WHITESPACE_REGEX, " ").trim()
  }

  /**
   * Priority: the group's earliest photo, then the cover of a lone video, then the thumbnails of
   * the newest video.
   */
  private fun buildMediaPreview(
    sortedAllMessages: List<MessageObject>,
    videoMessages: List<MessageObject>
  ): MediaItem2 {
    val photoMessage = sortedAllMessages.firstOrNull { it.isPhoto }
    if (photoMessage != null) {
      val sizes = photoMessage.photoThumbs ?: emptyList()
      return photoMessage.buildPreview(Preconditions.PHOTO, photoMessage.photoThumbsObject, sizes)
    }

    if (videoMessages.size == 1) {
      val singleVideo = videoMessages.last()
      val cover = singleVideo.videoCover
      if (cover != null) {
        return singleVideo.buildPreview(Preconditions.VIDEO_COVER, cover, cover.sizes)
      }
    }

    val thumbVideo = videoMessages.last()
    val thumbs = thumbVideo.photoThumbs ?: emptyList()
    return thumbVideo.buildPreview(Preconditions.VIDEO_THUMB, thumbVideo.photoThumbsObject, thumbs)
  }

  private fun MessageObject.buildPreview(
    sourceKind: Preconditions,
    thumbObject: org.telegram.tgnet.TLObject?,
    thumbs: List<TLRPC.PhotoSize>
  ): MediaItem2 {
    return MediaItem2.create(
        kind = sourceKind,
        sourceMessageKey = WatchVideoMessageKey.fromMessage(this),
        media = thumbObject,
        parentObject = this,
        thumbnail = strippedThumb,
        thumbnails = thumbs
    )
  }

  /**
   * Keeps the first spelling of each tag in input order; Locale.ROOT keeps case folding
   * independent of the device locale.
   */
  private fun distinctTagsIgnoreCase(tags: List<String>): List<String> {
    if (tags.isEmpty()) return emptyList()
    val result = ArrayList<String>(tags.size)
    val seen = LinkedHashSet<String>(tags.size)
    for (tag in tags) {
      if (seen.add(tag.lowercase(Locale.ROOT))) {
        result.add(tag)
      }
    }
    return result
  }

  /**
   * Matches when the caption contains a candidate, ignoring case; the first candidate in config
   * order wins.
   */
  private fun findIgnoreCase(text: String, candidates: List<String>): String? {
    if (text.isEmpty()) return null
    return candidates.firstOrNull { text.contains(it, ignoreCase = true) }
  }

  /**
   * Tags are deduplicated but offsets are not, so "#Cat #cat" yields tags ["#Cat"] and offsets [0,
   * 5].
   */
  private data class HashtagExtraction(val tags: List<String>, val hashOffsets: List<Int>) {
    companion object {
      val EMPTY = HashtagExtraction(emptyList(), emptyList())
    }
  }

  companion object {
    /**
     * A '#' followed by letters, combining marks, digits or underscores.
     */
    private val HASHTAG_REGEX = Regex("#[\\p{L}\\p{M}\\p{N}_]+")
    private val WHITESPACE_REGEX = Regex("\\s+")
    private val BY_DATE_THEN_ID =
        compareBy<MessageObject>({ it.messageOwner.date }, { it.id })
  }
}
