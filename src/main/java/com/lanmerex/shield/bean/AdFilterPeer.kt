/*
 * Identifies a chat for the ad filter by a numeric peer type and an id; as a data class it
 * compares both fields.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName
import org.telegram.messenger.ChatObject
import org.telegram.tgnet.TLRPC

data class AdFilterPeer(
    @SerializedName("peerType")
    val peerType: Int,
    @SerializedName("id")
    val id: Long,
) {
    companion object {
        fun fromChat(chat: TLRPC.Chat): AdFilterPeer {
            // Channels get peerType 4 and any other chat gets 3.
            val peerType = if (ChatObject.isChannel(chat)) 4 else 3
            return AdFilterPeer(peerType, chat.id)
        }
    }
}
