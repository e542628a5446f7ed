/*
 * Pairs a nullable string payload with a nullable Telegram MessageObject.
 */
package com.lanmerex.music

import androidx.annotation.Keep
import org.telegram.messenger.MessageObject

@Keep
data class UpdateMessageHandlerWarp(
    val data: String?,
    val messageObject: MessageObject?,
)
