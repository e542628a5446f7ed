package app.callback

/**
 * Told the outcome of a playlist request: the FolderInfo of a playlist just made or picked, or a
 * word such as "like_music" / "cancel_music" after a track was added to or removed from one.
 */
fun interface FolderResultCallback {
    fun result(value: Any?)
}
