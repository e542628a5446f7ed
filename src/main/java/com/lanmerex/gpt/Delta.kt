/*
 * A choice's delta, holding a role plus nullable text or raw JSON contents.
 */
package com.lanmerex.gpt

import com.google.gson.JsonElement

data class Delta(
    val role: String,
    val content: String?,
    val contents: JsonElement? = null
)
