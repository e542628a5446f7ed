/*
 * Who takes a message's file when DownloadManager.attachPlayer hands it over: the feed's player.
 */
package app.cache.format

enum class PlaySource {
    PLAYER
}
