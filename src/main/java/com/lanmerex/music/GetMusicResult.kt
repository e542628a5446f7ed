/*
 * Gson-mapped page of FileInfo entries, with nextId and hasMore for continuation; hasMore reads
 * false when absent.
 */
package com.lanmerex.music

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FileInfo

@Keep
data class GetMusicResult(
    @SerializedName("files")
    val files: List<FileInfo>?,
    @SerializedName("nextId")
    val nextId: String?,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("ver")
    var ver: String?,
)
