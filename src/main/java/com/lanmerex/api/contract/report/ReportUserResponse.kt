/*
 * Wraps the report result, which Gson reads from the JSON "data" key.
 */
package com.lanmerex.api.contract.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportUserResponse(
    @SerializedName("data")
    val data: ReportUserResult
)
