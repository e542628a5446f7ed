/*
 * Provider for adding the bot as chat admin; the outcome is reported through
 * IAddBotToChatRetCallBack.
 */
package com.lanmerex.TmExtApp.bridge.interfaces

import android.app.Activity

interface IAddBotToChat
{
	fun addBotAdminIntoGroup(activityContext: Activity?, id: Long, callBack: IAddBotToChatRetCallBack?)
}
