/*
 * Gson model of a chat completion chunk, with the JSON "object" field read into jObject.
 */
package com.lanmerex.gpt

import com.google.gson.annotations.SerializedName

data class ChatGptMessageEventData(
    val id: String,
    @SerializedName("object")
    val jObject: String,
    val created: Long,
    val model: String,
    val system_fingerprint: String?,
    val choices: List<Choice>
)
