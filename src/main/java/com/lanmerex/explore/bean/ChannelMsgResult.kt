/*
 * One page of channel messages with its offset, end flag and refresh count.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import app.tabs.ForwardMessageObject

@Keep
data class ChannelMsgResult(
    val offset: Int,
    var messages: List<ForwardMessageObject>,
    val isEnd: Boolean,
    val refreshMsgCount: Int=0
)
