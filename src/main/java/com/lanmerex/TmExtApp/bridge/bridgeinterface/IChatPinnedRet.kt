/*
 * Callback receiving either a chat's pinned message list or a failure message.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

interface IChatPinnedRet {
    fun onGePinnedMsgList(id: Long?, dlist: List<ChatPinnedMsg>?)
    fun onFailed(msg: String?)
}
