/*
 * Combines the reported user and the report details into one Gson request body, under the keys
 * "target" and "report".
 */
package com.lanmerex.api.contract.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportUserRequest(
    @SerializedName("target")
    val target: ReportedUserInfo,
    @SerializedName("report")
    val report: ReportInfo
)
