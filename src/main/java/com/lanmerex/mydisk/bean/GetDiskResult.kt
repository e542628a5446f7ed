/*
 * Answer of /disk/get_shared_folders: one page of the folders shared with the user and the cursor
 * of the next page.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.FolderInfo

class GetDiskResult(
    @SerializedName("sharedFolders") val sharedFolders: List<FolderInfo>? = null,
    @SerializedName("nextId") val nextId: String? = null,
    @SerializedName("hasMore") val hasMore: Boolean = false,
)
