/*
 * Pairs a chat with its mute state, a timeline-subscription flag defaulting to false, and joinDate
 * defaulting to -1.
 */
package com.lanmerex.explore.timeline

import org.telegram.tgnet.TLRPC

data class ChannelData(
    val chatId: Long,
    val chat: TLRPC.Chat,

    val isMute: Boolean,
    var isSubscribedInTimeline: Boolean = false,
    var joinDate: Long = -1
)
