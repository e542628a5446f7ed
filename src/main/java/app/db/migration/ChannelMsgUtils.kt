/*
 * Returns a channel message's id negated, so 42 becomes -42.
 */
package app.db.migration

import com.lanmerex.channel.LocalChannelMsgInfo

fun LocalChannelMsgInfo.negatedMessageId(): Long = -messageV2UId
