package app.watchvideo

/**
 * Where a post's preview image comes from: the album's earliest photo, the cover of a lone video,
 * or the thumbnails of the newest video (WatchVideoPageMaker.buildMediaPreview picks in that order).
 */
enum class Preconditions {
    PHOTO,
    VIDEO_COVER,
    VIDEO_THUMB,
}
