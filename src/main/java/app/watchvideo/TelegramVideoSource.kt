package app.watchvideo

/**
 * One page of a dialog's photo and video messages, newest first: messages matching query (all of
 * them for a blank query) older than offsetId (0: from the newest), skipping addOffset, at most
 * limit. TelegramVideoSearch answers it through messages.search.
 */
interface TelegramVideoSource {
    suspend fun load(dialogId: Long, query: String, offsetId: Int, addOffset: Int, limit: Int): WatchVideoTelegramPage
}
