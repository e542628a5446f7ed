/*
 * Handles a request to make the bot an admin of a chat: bad input is reported straight to the
 * callback, otherwise AddBotAsAdminDialog takes over.
 */
package com.lanmerex.TmExApp.feature.bot

import android.app.Activity

import com.lanmerex.TmExApp.feature.TGAccount
import com.lanmerex.TmExApp.ui.adminbot.AddBotAsAdminDialog
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChat
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack

object BotAddedToChatHelper:IAddBotToChat {
    override fun addBotAdminIntoGroup(
        activity: Activity?,
        chatId: Long,
        callBack: IAddBotToChatRetCallBack?
    ) {
        // A null activity, an inactive account or a chat id of 0 each fail the request with a
        // fixed reason, and no dialog is shown.
        if(activity == null || !TGAccount.isAccountActivated() || chatId==0L){
            callBack?.onAddBotAdminIntoChat(false,"account not active or chat id 0")
            return
        }
        AddBotAsAdminDialog.showDialog(activity,chatId,callBack)
    }
}
