/*
 * Holds optional remaining and limit counts, and either may be absent.
 */
package com.lanmerex.gpt

data class ChatGptInfoEvent (
    val remainCount: Int? = null,
    val limitCount: Int? = null
)
