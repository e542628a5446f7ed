/*
 * Provider behind TgBridgeManager's pinned-message lookups; results arrive through the
 * IChatPinnedRet callback.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

fun interface IGetChatPinnedMsg
{
	fun getChatPinnedMsgById(id: Long, ret: IChatPinnedRet?)
}
