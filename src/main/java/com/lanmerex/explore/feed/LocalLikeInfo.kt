/*
 * Locally held like state for a file id, defaulting to not liked.
 */
package com.lanmerex.explore.feed

data class LocalLikeInfo(
    val fid: String? = "",
    val isLike: Boolean = false,
)
