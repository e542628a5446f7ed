/*
 * Carries the URL of the audio to transcribe, with an optional duration in seconds that defaults
 * to null.
 */
package com.lanmerex.record

data class Voice2TextRequest(
    val url: String,
    val durationSec: Long? = null
)
