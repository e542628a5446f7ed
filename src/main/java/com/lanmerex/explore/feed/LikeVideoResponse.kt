/*
 * Response that reports, for a file id, whether the like succeeded.
 */
package com.lanmerex.explore.feed

class LikeVideoResponse(
    val fid: String,
    val success: Boolean,
)
