/*
 * One prompt text of /ai/prompt with the names of the {name} placeholders it holds.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

data class PromptSt(
    @SerializedName("prompt") val prompt: String? = null,
    @SerializedName("placeholders") val placeholders: List<String>? = null,
)
