/*
 * Room entity for the text_records table, keyed by cache_key, with a single column holding the
 * texts as JSON.
 */
package org.telegram.messenger.webpage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "text_records")
data class TextRecord(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "texts")
    val textsJson: String
)
