/*
 * Holds one folder as read from JSON through Gson's SerializedName keys, with its files and child
 * folders nested, so a whole tree fits in one object. Nullable fields stay null unless set, while
 * the constructor defaults msgType, stat and fileCount to zero.
 */
package com.lanmerex.mydisk

import com.google.gson.annotations.SerializedName

/**
 * 文件夹信息
 */
data class FolderInfo(
    @SerializedName("fid") var fid: String? = null,              // 文件夹ID
    @SerializedName("uid") var uid: Long? = null,                // 用户ID
    @SerializedName("superFid") var superFid: String? = null,    // 父文件夹ID
    @SerializedName("name") var name: String? = null,            // 文件夹名称
    @SerializedName("files") var files: List<FileInfo>? = null,   // 文件列表
    @SerializedName("folders") var folders: List<FolderInfo>? = null, // 子文件夹列表
    @SerializedName("shared") var shared: Int? = null,            // 是否共享（1-是）
    @SerializedName("originUsername") var originUsername: String? = null, // 原始用户名
    @SerializedName("originUid") var originUid: Long? = null,      // 原始用户ID
    @SerializedName("msgType") var msgType: Int = 0,               // 消息类型
    @SerializedName("stat") var stat: Int = 0,                     // 状态
    @SerializedName("fileCount") var fileCount: Int = 0            // 文件总数
) {
    /**
     * True only when shared equals 1; a null or any other value counts as not shared.
     */
    val isShared: Boolean
        get() = shared == 1
}
