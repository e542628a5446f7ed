/*
 * Holds a list of MessageObjectV2 with its offset, an end flag and refreshMsgCount.
 */
package com.lanmerex.explore.timeline

import com.lanmerex.bean.MessageObjectV2

data class ChannelMsgResult(
    val offset: Int,
    val messages: List<MessageObjectV2>,
    val isEnd: Boolean,
    val refreshMsgCount: Int
)
