/*
 * Bundles a video post with its key, cover and draft. create builds a ShareDraft from the key
 * lists, the cover's source and the text, tag and source fields, then hands it to the constructor.
 * The constructor's properties read those fields back out of the draft, and the video message list
 * is stored only after toVideoList.
 */
package app.watchvideo

/**
 * Private, so every post goes through create and its metadata always comes from create's
 * arguments.
 */
class MediaPost private constructor(
 val stableKey: MessageIdentity,
 val metadata: ShareDraft,
 val cover : MediaItem2,
 videoMessages: List<Any>
) {
  /**
   * The text is kept private, while the title and other source fields are public.
   */
  private val sourceText: String = metadata.text
  val sourceTitle: String = metadata.title
  val sourceHashtags: List<String> = metadata.hashtags
  val sourceCaption: String? = metadata.caption
  val sourceAuthor: String? = metadata.footer
  val sourceScore: Double = metadata.ratio
  val sourceCount : Int? = metadata.limit
  /**
   * The constructor parameter of the same name is shadowed here; only the converted list is
   * stored.
   */
  val videoMessages: List<org.telegram.messenger.MessageObject> = videoMessages.toVideoList()

  companion object {
      fun create(
          stableKey: MessageIdentity,
          cover: MediaItem2,
          orderedMessageKeys: List<Any>,
          orderedVideoKeys: List<Any>,
          text: String,
          title: String,
          hashtags: List<String>,
          sourceCaption: String?,
          sourceAuthor: String?,
          sourceScore: Double,
          sourceCount: Int?,
          videoMessages: List<Any>
      ): MediaPost {
          // The cover's source goes in as the third argument, between the key lists and the text.
          val metadata = ShareDraft.create(
              orderedMessageKeys,
              orderedVideoKeys,
              cover.source,
              text,
              title,
              hashtags,
              sourceCaption,
              sourceAuthor,
              sourceScore,
              sourceCount,
          )
          return MediaPost(
              stableKey,
              metadata,
              cover,
              videoMessages
          )
      }
  }

}
