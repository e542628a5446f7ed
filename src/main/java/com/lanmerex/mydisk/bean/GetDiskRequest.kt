/*
 * Body of /disk/get_shared_folders: the page of shared folders after fromId (empty for the first
 * page). append is PagerLoader's transient flag.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.mydisk.pager.component.PagerLoader

class GetDiskRequest(
    @SerializedName("fromId") val fromId: String?,
    @SerializedName("pageSize") val pageSize: Int,
    append: Boolean,
) : PagerLoader.PagerRequest(append)
