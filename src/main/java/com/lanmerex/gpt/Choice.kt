/*
 * One choice in a chunk, with its index, delta and nullable finish reason.
 */
package com.lanmerex.gpt

data class Choice(
    val index: Int,
    val delta: Delta,
    val finish_reason: String?
)
