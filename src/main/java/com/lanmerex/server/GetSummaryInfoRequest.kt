/*
 * Body of /ai/msg_summary (MsgSummaryApi): asks for one chat analysis of msgCount messages of the
 * chat, which uses one of the account's analyses.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class GetSummaryInfoRequest {
    @SerializedName("chatId") var chatId: Long = 0
    @SerializedName("msgCount") var msgCount: Int = 0
}
