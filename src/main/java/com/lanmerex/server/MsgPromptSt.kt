/*
 * The prompt pair the backend's /ai/prompt hands out for a chat's unread summary: the system prompt
 * and the user prompt, each with {name} placeholders that the analysis fills in.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

data class MsgPromptSt(
    @SerializedName("sysPrompt") val sysPrompt: PromptSt? = null,
    @SerializedName("userPrompt") val userPrompt: PromptSt? = null,
)
