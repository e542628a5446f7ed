/*
 * The channels_setting table (ChannelDao_Impl): the channels chosen for the timeline, keyed by
 * channel id; getSubscribedChannels lists those whose is_subscribed is set.
 */
package com.lanmerex.channel

interface ChannelDao {
    fun insertOrUpdate(channel: ChannelSettingData)

    fun updateAll(users: List<ChannelSettingData>)

    fun updateChannel(channel: ChannelSettingData)

    fun deleteByChannelId(channelId: Long)

    fun getAll(): List<ChannelSettingData>

    fun getSubscribedChannels(): List<ChannelSettingData>

    fun getChannelSettings(channelId: Long): ChannelSettingData?
}
