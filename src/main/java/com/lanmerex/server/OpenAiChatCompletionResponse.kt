/*
 * Answer of /ai/openai/v1/chat/completions: the choices, each with the model's message; the
 * analysis reads the first choice's content.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class OpenAiChatCompletionResponse {
    @SerializedName("choices") var choices: List<Choice>? = null

    class Choice {
        @SerializedName("index") var index: Int = 0
        @SerializedName("message") var message: MessageSt? = null
    }
}
