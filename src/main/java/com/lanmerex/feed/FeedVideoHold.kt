package com.lanmerex.feed

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * How far one dialog's videos have been copied into the feed (the feed_video_hold table): the
 * message id range [start, end] already synced, keyed by the dialog. The hole syncer moves end up
 * to the newest cached message; the searcher moves start down as older pages arrive.
 */
@Entity(tableName = "feed_video_hold")
data class FeedVideoHold(
    @PrimaryKey val dialogId: Long,
    val start: Int,
    val end: Int,
)
