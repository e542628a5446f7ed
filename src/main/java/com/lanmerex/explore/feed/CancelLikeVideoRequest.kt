/*
 * Holds the file id of a video whose like is being cancelled.
 */
package com.lanmerex.explore.feed

data class CancelLikeVideoRequest(
    val fileId: String
)
