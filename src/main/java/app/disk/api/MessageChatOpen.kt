/*
 * Opening a message's chat at that message, from a Context (through UiHelper) or on a fragment.
 * MessageExtKt.kt in this package declares the same functions among many others and stays
 * parked; when it comes back, this file goes.
 */
package app.disk.api

import android.content.Context
import android.os.Bundle
import app.util2.UiHelper
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity

/** Opens the chat through UiHelper with the given context; a null message does nothing. */
fun MessageObject?.openChat(context: Context) {
    val args = chatArgs() ?: return
    UiHelper.openFragment(context, ChatActivity(args))
}

/** Presents the chat on the given fragment; a null message does nothing. */
fun MessageObject?.openChatInFragment(baseFragment: BaseFragment) {
    val args = chatArgs() ?: return
    baseFragment.presentFragment(ChatActivity(args))
}

/**
 * The chat's arguments: secret chats by their encrypted chat id, users by their dialog id, groups
 * by the chat id (a migrated group by its channel, with the old dialog under "migrated_to"), and
 * the message id to open the chat at.
 */
private fun MessageObject?.chatArgs(): Bundle? {
    val message = this ?: return null
    val bundle = Bundle()
    var dialogId = message.dialogId
    if (DialogObject.isEncryptedDialog(dialogId)) {
        bundle.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
    } else if (DialogObject.isUserDialog(dialogId)) {
        bundle.putLong("user_id", dialogId)
    } else {
        val chat = MessagesController.getInstance(UserConfig.selectedAccount).getChat(-dialogId)
        if (chat?.migrated_to != null) {
            bundle.putLong("migrated_to", dialogId)
            dialogId = -chat.migrated_to.channel_id
        }
        bundle.putLong("chat_id", -dialogId)
    }
    bundle.putInt("message_id", message.id)
    return bundle
}
