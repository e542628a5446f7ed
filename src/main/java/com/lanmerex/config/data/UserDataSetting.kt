/*
 * Room entity that stores one local setting per row in user_local_setting, keyed by a unique
 * input_key string.
 */
package com.lanmerex.config.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_local_setting")
data class UserDataSetting(
    @PrimaryKey
    @ColumnInfo(name = "input_key")
    val key: String,

    @ColumnInfo(name = "value")
    val value: String,
)
