/*
 * Room row that caches one Telegram web preview per username, with its state, kind, last error
 * code, and expiry and update times in milliseconds.
 */
package com.lanmerex.telegram.preview

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "telegram_web_preview_cache")
data class TelegramWebPreviewCacheEntity(
    @PrimaryKey val username: String,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val displayCountRaw: String?,
    val kind: String,
    val cacheState: String,
    val expireAtMillis: Long,
    val updatedAtMillis: Long,
    val lastErrorCode: String?,
)
