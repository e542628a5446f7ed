/*
 * Answer of /user/report_user: whether the backend took the report.
 */
package com.lanmerex.api.contract.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportUserResult(
    @SerializedName("success")
    val success: Boolean,
)
