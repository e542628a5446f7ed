/*
 * Pairs a share URL with its content string, neither nullable.
 */
package com.lanmerex.mydisk

data class ShareFolderResponse(
    val shareUrl: String,
    val content: String
)
