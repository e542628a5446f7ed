/*
 * Gson-mapped list of FileInfo entries with a separate lighter index.
 */
package com.lanmerex.music

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FileInfo

@Keep
data class MusicFileResult(
    @SerializedName("files")
    val files: List<FileInfo>?,
) {
    @Transient
    var lightFiles: LinkedHashSet<LightFileInfo>? = null
}
