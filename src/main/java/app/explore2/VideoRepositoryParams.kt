/*
 * Immutable bundle of dialog, topic, start index and optional preloaded messages.
 */
package app.explore2

data class VideoRepositoryParams(
    val dialogId: Long,
    val currentVideoIndex: Int,
    val initMessages: List<Any>?,
    val topicId: Long,
    val isRecentInTop: Boolean
)
