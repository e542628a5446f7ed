/*
 * Gson request body listing the file IDs whose likes get cancelled.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CancelLikesParamsRequest(
    @SerializedName("fileIds")
    val fileIds: List<String>
)
