/*
 * Channel entry pairing its chat with mute and timeline-subscription flags; joinDate defaults to
 * -1.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import org.telegram.tgnet.TLRPC

@Keep
data class ChannelData(
    val chatId: Long,
    val chat: TLRPC.Chat,
    val isMute: Boolean,
    var isSubscribedInTimeline: Boolean = false,
    var joinDate: Long = -1
)
