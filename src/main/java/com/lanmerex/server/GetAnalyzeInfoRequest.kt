/*
 * Body of /ai/openai/v1/chat/completions (ChatCompletionApi): the prompt messages and the format
 * the answer must take.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class GetAnalyzeInfoRequest {
    @SerializedName("messages") var messages: List<MessageSt>? = null
    @SerializedName("response_format") var responseFormat: ResponseFormat? = null
}
