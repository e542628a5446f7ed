/*
 * Request holding a nullable fromId and a limit; @Keep shields it from code shrinking.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VideoParamsRequest(
    @SerializedName("fromId")
    val fromId: String?,
    @SerializedName("limit")
    val limit: Int
)
