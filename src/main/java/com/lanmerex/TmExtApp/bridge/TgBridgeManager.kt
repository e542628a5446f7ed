/*
 * Implements the bridge as one process-wide object that forwards each call to a provider
 * registered through its init methods. Every provider field starts null and is a plain var. Until
 * the matching init runs, each forwarding method does nothing and each getter returns null. A
 * later init replaces the earlier provider. Callers must register providers before relying on
 * results, and must read null both as "no provider" and as a null the provider itself returned.
 */
package com.lanmerex.TmExtApp.bridge

import android.app.Activity
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IChatPinnedRet
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetAuthWebUrl
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatPinnedMsg
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetChatUserRights
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetNexusCyvoRoInfo
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChat
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack
import com.lanmerex.TmExtApp.bridge.interfaces.ITGInfo
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object TgBridgeManager : ITgBridger
{
	private var pinnedMsgProvider: IGetChatPinnedMsg? = null
	private var botLoginInfoProvider: IGetNexusCyvoRoInfo? = null
	private var userRightsCheckProvider: IGetChatUserRights? = null
	private var addBotToChatProvider: IAddBotToChat? = null
	private var tgInfoProvider: ITGInfo? = null
	private val mainScope = CoroutineScope(Dispatchers.Main)

	fun initPinnedMsgProvider(pinnedMsgProvider: IGetChatPinnedMsg)
	{
		TgBridgeManager.pinnedMsgProvider = pinnedMsgProvider
	}

	// Accepts null, which unregisters the provider so later getAuthLoginInfoString calls return
	// null.
	fun initBotLoginInfoProvider(botLoginInfoProvider: IGetNexusCyvoRoInfo?)
	{
		TgBridgeManager.botLoginInfoProvider = botLoginInfoProvider
	}

	fun initChatUserRightsProvider(userRightsCheckProvider: IGetChatUserRights?)
	{
		TgBridgeManager.userRightsCheckProvider = userRightsCheckProvider
	}

	fun initAddBotToChatProvider(addBotToChatProvider: IAddBotToChat?)
	{
		TgBridgeManager.addBotToChatProvider = addBotToChatProvider
	}

	fun initTgInfoProvider(tgInfoProvider: ITGInfo)
	{
		TgBridgeManager.tgInfoProvider = tgInfoProvider
	}

	fun initAuthWebUrlProvider(authUrlProvider: IGetAuthWebUrl)
	{
	}

	// With no provider registered, ret is never invoked, so a caller waiting on it gets neither a
	// list nor a failure.
	override fun getChatPinnedMsgById(id: Long, ret: IChatPinnedRet?)
	{
		pinnedMsgProvider?.getChatPinnedMsgById(id, ret)
	}

	override fun getAuthLoginInfoString(): String?
	{
		return botLoginInfoProvider?.getNexusCyvoRoInfoString()
	}

	override fun getUserRightsInChat(id: Long, useCache: Boolean): ChatRightsInfo?
	{
		return userRightsCheckProvider?.getUserRightsInChat(id, useCache)
	}

	override fun addBotAdminIntoGroup(activity: Activity, id: Long, callback: IAddBotToChatRetCallBack?)
	{
		addBotToChatProvider?.addBotAdminIntoGroup(activity, id, callback)
	}

	// ITGInfo.isDarkMode returns a non-null Boolean, so null here only means no ITGInfo has been
	// registered.
	override fun isDarkMode(): Boolean?
	{
		return tgInfoProvider?.isDarkMode()
	}

	override fun getCurrentLocal(): Locale?
	{
		return tgInfoProvider?.currentLocal()
	}
}
