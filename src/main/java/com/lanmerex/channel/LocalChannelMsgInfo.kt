/*
 * How much of one channel's history the timeline holds locally (table channel_messages): the
 * oldest cached message id (minMid) and its date, how many messages are cached, and the id the
 * timeline last showed (-1 = none shown yet). TimeLineServerManager pulls older history while few
 * messages lie below what was shown.
 */
package com.lanmerex.channel

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "channel_messages")
data class LocalChannelMsgInfo(
    val minMid: Int,
    /** The channel's dialog id (negative). */
    @PrimaryKey val messageV2UId: Long,
    val minIdMsgDate: Int,
    val localMsgCount: Int,
    var lastShowId: Int = -1,
)
