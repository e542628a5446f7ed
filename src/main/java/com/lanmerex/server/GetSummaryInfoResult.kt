/*
 * Answer of /ai/msg_summary: the token the chat-completion call is authorized with and the
 * account's analysis quota after this use.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName
import com.lanmerex.config.data.MsgSummaryInfo

class GetSummaryInfoResult {
    @SerializedName("token") var token: String? = null
    @SerializedName("msgSummaryInfo") var msgSummaryInfo: MsgSummaryInfo? = null
}
