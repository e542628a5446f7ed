/*
 * Gson body holding a report's reason text and its numeric reasonType, which defaults to 0.
 */
package com.lanmerex.api.contract.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportInfo(
    @SerializedName("reason")
    val reason: String,
    @SerializedName("reasonType")
    val reasonType: Int = 0
)
