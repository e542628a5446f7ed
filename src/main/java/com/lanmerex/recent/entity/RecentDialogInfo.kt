/*
 * Room row of a recently used dialog: the dialog id and when it was last used (ms), newest first on
 * read (RecentDialogInfoDao).
 */
package com.lanmerex.recent.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent_dialog")
data class RecentDialogInfo(
    @PrimaryKey
    val id: Long,
    var time: Long
)
