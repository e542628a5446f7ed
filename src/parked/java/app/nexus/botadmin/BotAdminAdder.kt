/*
 * Opens the add-bot-admin dialog only when an account is activated and the chat id is nonzero;
 * otherwise it reports failure to the listener at once.
 */
package app.nexus.botadmin

import activity.BotAdminListener
import activity.BotAdminRequester
import android.app.Activity
import app.botadmin.dialog.AddBotAdminDialog
import app.cyvoro.AccountHelper

object BotAdminAdder : BotAdminRequester {
    override fun requestBotAdmin(activity: Activity, chatId: Long, listener: BotAdminListener?) {
        if (AccountHelper.isActivated() && chatId != 0L) {
            AddBotAdminDialog.show(activity, chatId, listener)
        } else {
            listener?.onAddBotAdminIntoChat(false, "account not active or chat id 0")
        }
    }
}
