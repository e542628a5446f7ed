/*
 * Groups maxMid and minMid for a uid, each with its date, plus a local message count.
 */
package com.lanmerex.explore.timeline

data class ChannelMIdResult(
    val uid: Long,
    val maxMid: Int,
    val maxIdDate: Int,
    val minMid: Int,
    val minIdDate: Int,
    val localMsgCount: Int
)
