/*
 * What the dialog video feed (VideoTgFragment) shows: the dialog (and forum topic, 0 for none),
 * the messages it opens with and which of them is shown first (-1: the first), and the order of
 * the pages (recentInTop: newest at the top, else oldest at the top, as in the chat).
 */
package videofeed

import org.telegram.messenger.MessageObject

data class VideoFeedParams(
    val dialogId: Long,
    val currentIndex: Int,
    val messages: List<MessageObject>?,
    val topicId: Long,
    val recentInTop: Boolean,
)
