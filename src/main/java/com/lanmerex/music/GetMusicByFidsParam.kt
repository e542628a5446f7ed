/*
 * Gson-mapped parameters under keys folderId, fileIds and ver; only ver is mutable after
 * construction.
 */
package com.lanmerex.music

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetMusicByFidsParam(
    @SerializedName("folderId")
    val folderId: String?,
    @SerializedName("fileIds")
    val fileIds: List<String>?,
    @SerializedName("ver")
    var ver: String?,
)
