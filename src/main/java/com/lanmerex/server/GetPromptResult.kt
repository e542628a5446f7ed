/*
 * Answer of /ai/prompt (PromptApi): the message-summary prompt, null when the backend has none.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

data class GetPromptResult(
    @SerializedName("msgSummary") val msgSummary: MsgPromptSt? = null,
)
