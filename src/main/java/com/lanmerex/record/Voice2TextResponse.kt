/*
 * Holds the transcribed text returned for a voice-to-text request.
 */
package com.lanmerex.record

data class Voice2TextResponse(
    val content: String,
)
