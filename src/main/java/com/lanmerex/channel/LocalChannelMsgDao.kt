/*
 * The channel_messages table (LocalChannelMsgDao_Impl): one row per channel dialog id, written
 * with INSERT OR REPLACE, so saving a channel's row again replaces the old one.
 */
package com.lanmerex.channel

interface LocalChannelMsgDao {
    fun insertOrUpdate(message: LocalChannelMsgInfo)

    fun insertOrUpdateAll(users: List<LocalChannelMsgInfo>)

    fun getAll(): List<LocalChannelMsgInfo>

    fun queryByMessageV2UId(messageV2UId: Long): LocalChannelMsgInfo?

    fun queryByMessageV2UIds(messageV2UIds: List<Long>): List<LocalChannelMsgInfo>
}
