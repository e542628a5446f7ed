package app.music.sync

import com.lanmerex.music.LightFileInfo
import com.lanmerex.mydisk.FileInfo

/**
 * 扩展函数：将 LightFileInfo 转换为 FileInfo
 */
fun LightFileInfo.toFileInfo(): FileInfo {
    // 其他字段使用空值，因为 LightFileInfo 中不存在
    return FileInfo(fid, msgId, groupId, token, "", null, "", "", "", "", "", 0, 0L, 0, 0L)
}
