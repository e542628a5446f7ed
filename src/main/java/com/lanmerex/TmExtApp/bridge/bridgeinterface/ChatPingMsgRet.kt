/*
 * Gson-mapped reply holding a nullable chat id and that chat's pinned message list.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChatPingMsgRet(
    @SerializedName("chat_id")
    var chatId: Long?,

    @SerializedName("list")
    var list: List<ChatPinnedMsg>
)
