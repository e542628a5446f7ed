/*
 * Gson-mapped contents of one folder: its id, FileInfo entries and a version string.
 */
package com.lanmerex.music

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FileInfo

@Keep
data class MusicListResult(
    @SerializedName("folderId")
    val folderId: String?,
    @SerializedName("files")
    val files: List<FileInfo>?,
    @SerializedName("ver")
    var ver: String?,
) {
    @Transient
    var lightFiles: LinkedHashSet<LightFileInfo>? = null
}
