/*
 * Body of /disk/get_folder_info: which folder (by id, or by file type when the id is empty), a
 * page of it from pagerOffset, and whether the folder's own info should come back too. append is
 * PagerLoader's transient flag: whether the page is added to the list or replaces it.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.pager.component.PagerLoader

class GetFolderRequest(
    @SerializedName("fileId") val fileId: String,
    @SerializedName("fetchFolderInfo") val fetchFolderInfo: Boolean,
    @SerializedName("pagerOffset") val pagerOffset: String?,
    @SerializedName("pageSize") val pageSize: Int,
    @SerializedName("currentFolderId") val currentFolderId: Int,
    append: Boolean,
) : PagerLoader.PagerRequest(append)
