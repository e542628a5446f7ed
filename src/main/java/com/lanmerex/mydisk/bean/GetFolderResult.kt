/*
 * Answer of /disk/get_folder_info: one page of the folder's files, the folder itself when it was
 * asked for, and the cursor of the next page.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo

class GetFolderResult(
    @SerializedName("folderInfo") val folderInfo: FolderInfo? = null,
    @SerializedName("files") val files: List<FileInfo>? = null,
    @SerializedName("nextId") val nextId: String? = null,
    @SerializedName("hasMore") val hasMore: Boolean = false,
)
