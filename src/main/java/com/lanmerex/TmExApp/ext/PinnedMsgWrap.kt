/*
 * Pairs an optional sequence number, defaulting to zero, with an optional pinned message.
 */
package com.lanmerex.TmExApp.ext

import org.telegram.messenger.MessageObject

data class PinnedMsgWrap(
    val sequence: Int? = 0,
    val pinnedMsg: MessageObject? = null,
)
