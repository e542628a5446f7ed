/*
 * Whether a channel is chosen for the timeline (table channels_setting): its id, the choice, and
 * when it was chosen (-1 = unknown, e.g. a row carried over without a date).
 */
package com.lanmerex.channel

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "channels_setting")
data class ChannelSettingData(
    @PrimaryKey val channelId: Long,
    @ColumnInfo(name = "is_subscribed") val isSubscribed: Boolean,
    @ColumnInfo(name = "date") val joinDate: Long = System.currentTimeMillis(),
)
