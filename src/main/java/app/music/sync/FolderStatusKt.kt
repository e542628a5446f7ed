/*
 * Treats a folder as available only when its stat equals 1.
 */
package app.music.sync

import com.lanmerex.mydisk.FolderInfo

fun FolderInfo.isAvailable(): Boolean = this.stat == 1
