/*
 * Provider for TgBridgeManager's user-rights lookups; the cache flag arrives unchanged from
 * useCache.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

fun interface IGetChatUserRights
{
	fun getUserRightsInChat(chatID: Long, cache: Boolean): ChatRightsInfo?
}
