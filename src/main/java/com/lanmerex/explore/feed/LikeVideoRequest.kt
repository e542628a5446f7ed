/*
 * Request body that names the file to be liked.
 */
package com.lanmerex.explore.feed

import com.lanmerex.mydisk.FileInfo

data class LikeVideoRequest(
    val file: FileInfo,
)
