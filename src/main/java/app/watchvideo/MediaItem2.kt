/*
 * Pairs a media object and its owning message with thumbnail data, and derives a MediaSource that
 * identifies the item by value. create converts each TLRPC.PhotoSize into a
 * WatchVideoThumbIdentity and takes the id from the media. As a result, the source can be compared
 * without referring to the TL objects themselves.
 */
package app.watchvideo

import android.graphics.drawable.BitmapDrawable
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class MediaItem2 private constructor(
    val source: MediaSource,
    val media: TLObject?,
    val message: MessageObject,
    val thumbnail: BitmapDrawable?,
    thumbnails: List<TLRPC.PhotoSize>,
) {
    val thumbnails: List<TLRPC.PhotoSize> = immutableList(thumbnails)

    companion object {
        fun create(
            kind: Preconditions,
            sourceMessageKey: WatchVideoMessageKey,
            media: TLObject?,
            parentObject: MessageObject,
            thumbnail: BitmapDrawable?,
            thumbnails: List<TLRPC.PhotoSize>,
        ): MediaItem2 {
            return MediaItem2(
                source = MediaSource.create(
                    kind = kind,
                    sourceMessageKey = sourceMessageKey,
                    id = getMediaId(media),
                    thumbs = thumbnails.map { thumb ->
                        WatchVideoThumbIdentity(
                            type = thumb.type.orEmpty(),
                            w = thumb.w,
                            h = thumb.h,
                            size = thumb.size,
                            bytesHash = thumb.bytes?.contentHashCode() ?: 0,
                        )
                    },
                ),
                media = media,
                message = parentObject,
                thumbnail = thumbnail,
                thumbnails = thumbnails,
            )
        }

        // Only a Photo or a Document supplies an id. Any other object, including null, yields 0,
        // so such sources differ only through their other fields.
        private fun getMediaId(media: TLObject?): Long {
            return when (media) {
                is TLRPC.Photo -> media.id
                is TLRPC.Document -> media.id
                else -> 0L
            }
        }
    }
}
