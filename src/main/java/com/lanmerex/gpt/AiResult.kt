/*
 * The answer of /ai/set_info (AiChatRepository.requestAiMessage): whether the server accepted the
 * user's own AI key, and the account's own AI list as it is now (each entry's enable flag says
 * whether a key is set for that aiType).
 */
package com.lanmerex.gpt

import com.google.gson.annotations.SerializedName
import com.lanmerex.shield.bean.CustomAiInfo

class AiResult {
    @SerializedName("isSuccess")
    var isSuccess: Boolean? = null

    @SerializedName("aiInfoList")
    var aiInfoList: List<CustomAiInfo>? = null
}
