/*
 * Declares the bridge's operations: reading a chat's pinned messages and a user's rights in it by
 * ID, reading a login info string, adding the bot as admin to a chat, and reading dark mode and
 * locale.
 */
package com.lanmerex.TmExtApp.bridge

import android.app.Activity
import com.lanmerex.TmExtApp.bridge.bridgeinterface.ChatRightsInfo
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IChatPinnedRet
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack
import java.util.Locale

interface ITgBridger
{


	/**
	 * 通过ID获取指定聊天中的钉钉消息
	 */

	fun getChatPinnedMsgById(id: Long, ret: IChatPinnedRet?)

	/**
	 * 获取TG接口用户信息
	 */

	fun getAuthLoginInfoString(): String?

	/**
	 * 获取指定聊天内的用户权限信息
	 */

	fun getUserRightsInChat(id: Long, useCache: Boolean): ChatRightsInfo?

	/**
	 * 将机器人添加至对应Id的聊天
	 */

	fun addBotAdminIntoGroup(
		activity: Activity, id: Long,
		callback: IAddBotToChatRetCallBack?,
	)

	fun isDarkMode(): Boolean?

	fun getCurrentLocal(): Locale?

}
