/*
 * One chat-completion message (ChatCompletionApi, AnalyzeFetcher): its role ("system", "user",
 * "assistant") and its text.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class MessageSt {
    @SerializedName("role") var role: String? = null
    @SerializedName("content") var content: String? = null
}
