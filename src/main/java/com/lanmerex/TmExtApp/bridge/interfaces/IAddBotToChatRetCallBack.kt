/*
 * Callback reporting whether adding the bot as admin succeeded, plus an optional message.
 */
package com.lanmerex.TmExtApp.bridge.interfaces

fun interface IAddBotToChatRetCallBack
{
	fun onAddBotAdminIntoChat(status: Boolean, msg: String?)
}
