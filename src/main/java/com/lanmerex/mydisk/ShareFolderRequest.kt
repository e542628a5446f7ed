package com.lanmerex.mydisk

/**
 * 分享文件夹请求
 */
data class ShareFolderRequest(
    val folderId: String
)
