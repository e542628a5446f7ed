/*
 * The message-summary part of the account profile (UserConfig.OwnAiSt): whether AI summaries are
 * on, and the remaining and total counts. Compared by value to detect a change.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

data class MsgSummaryInfo(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("remainCount")
    val remainCount: Int = 0,
    @SerializedName("limitCount")
    val limitCount: Int = 0,
)
