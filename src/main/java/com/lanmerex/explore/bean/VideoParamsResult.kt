/*
 * Response with a nullable files list, a hasMore flag and a nullable nextId, each bound to its
 * JSON key; @Keep shields it from shrinking.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FileInfo

@Keep
data class VideoParamsResult(
    @SerializedName("files")
    val files: List<FileInfo>?,
    @SerializedName("hasMore")
    val hasMore: Boolean,
    @SerializedName("nextId")
    val nextId: String?
)
