/*
 * Builds a FileInfo from a LightFileInfo, copying four fields and leaving the rest blank, null or
 * zero.
 */
package app.music.sync

import com.lanmerex.music.LightFileInfo
import com.lanmerex.mydisk.FileInfo

fun LightFileInfo.toFileInfo(): FileInfo {
    return FileInfo(fid, msgId, groupId, token, "", null, "", "", "", "", "", 0, 0L, 0, 0L)
}
