/*
 * Small record tying a file id to a group, token and message id.
 */
package com.lanmerex.music

import androidx.annotation.Keep

@Keep
data class LightFileInfo(
    var fid: String?,
    var groupId: Long,
    val token: Long,
    var msgId: Int
) {
    /**
     * Equality looks only at fid, so sets keep one entry per file id.
     */
    override fun equals(other: Any?): Boolean {
        return other is LightFileInfo && other.fid == fid
    }

    override fun hashCode(): Int {
        return fid?.hashCode() ?: 0
    }
}
