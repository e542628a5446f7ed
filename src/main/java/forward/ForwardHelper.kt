/*
 * Handles message forwarding. startForwardSelection scans the selected messages for polls and
 * invoices and stores the result as flags in a Bundle. checkForwardRestrictions reads those flags
 * back and shows an alert to refuse broadcast-channel or secret-chat targets. forwardMessages
 * builds a ForwardDelegate and has selectSavedMessages call it with a one-entry list holding the
 * account's own user id, so nothing is picked by hand. ForwardDelegate sends an optional comment
 * and then the messages to each target, closes the picker, and half a second later reports the
 * result on an undo view or a bulletin.
 */
package forward

import android.os.Bundle
import android.util.SparseArray
import android.widget.FrameLayout
import android.view.View
import java.util.ArrayList
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.SendMessagesHelper
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.UndoView
import org.telegram.ui.DialogsActivity
import org.telegram.ui.TopicsFragment

class ForwardHelper {

    /**
     * Check if forwarding is allowed to the target dialog
     */
    fun checkForwardRestrictions(
        dialogId: Long,
        fragment: BaseFragment?,
        args: Bundle
    ): Boolean {
        // hasPoll is 0 for no poll, 1 when a poll was found and 2 when a public poll was found, as
        // startForwardSelection sets it. Missing keys fall back to values that allow the forward.
        val hasPoll = args.getInt("hasPoll", 0)
        val cantSendToChannels = args.getBoolean("cantSendToChannels", false)
        val hasInvoice = args.getBoolean("hasInvoice", false)

        // Without a fragment there is no activity to host an alert, so every check is skipped and
        // the forward is allowed.
        if (fragment == null) return true

        if (DialogObject.isChatDialog(dialogId)) {
            // The chat is looked up by the negated dialog id, and the same negated id is passed to
            // isCanWriteToChannel.
            val chat: TLRPC.Chat = fragment.messagesController.getChat(-dialogId)
            // Broadcast channels reject the forward when sending is not allowed or a public poll is included
            if (ChatObject.isChannel(chat) && !chat.megagroup &&
                (cantSendToChannels || !ChatObject.isCanWriteToChannel(-dialogId, UserConfig.selectedAccount) || hasPoll == 2)
            ) {
                val builder = AlertDialog.Builder(fragment.parentActivity)
                builder.setTitle(LocaleController.getString("SendMessageTitle", R.string.SendMessageTitle))
                // When a public poll is present its message wins over the generic no-permission
                // message, even if both conditions hold.
                if (hasPoll == 2) {
                    builder.setMessage(LocaleController.getString("PublicPollCantForward", R.string.PublicPollCantForward))
                } else {
                    builder.setMessage(LocaleController.getString("ChannelCantSendMessage", R.string.ChannelCantSendMessage))
                }
                builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
                fragment.showDialog(builder.create())
                return false
            }
        } else if (DialogObject.isEncryptedDialog(dialogId)) {
            // Secret chats refuse any poll (hasPoll 1 or 2) and any invoice. When both are
            // present, only the poll message is shown.
            if (hasPoll != 0 || hasInvoice) {
                val builder = AlertDialog.Builder(fragment.parentActivity)
                builder.setTitle(LocaleController.getString("SendMessageTitle", R.string.SendMessageTitle))
                if (hasPoll != 0) {
                    builder.setMessage(LocaleController.getString("PollCantForwardSecretChat", R.string.PollCantForwardSecretChat))
                } else {
                    builder.setMessage(LocaleController.getString("InvoiceCantForwardSecretChat", R.string.InvoiceCantForwardSecretChat))
                }
                builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
                fragment.showDialog(builder.create())
                return false
            }
        }
        // Megagroups, and dialogs that are neither chats nor encrypted, pass with no check.
        return true
    }

    /**
     * Forwards the given messages to the selected dialogs, sending the typed comment first if there is one.
     */
    class ForwardDelegate(
        private val selectedAccount: Int,
        private val fmessages: ArrayList<MessageObject>,
        private val chatActivity: ChatActivity?,
        private val layout: FrameLayout?
    ) : DialogsActivity.DialogsActivityDelegate {

        /**
         * Returns true on every path. A single target that is not the own user, with no comment,
         * falls through without sending anything.
         */
        override fun didSelectDialogs(
            fragment: DialogsActivity?,
            dids: ArrayList<MessagesStorage.TopicKey>,
            message: CharSequence?,
            param: Boolean,
            notify: Boolean,
            scheduleDate: Int,
            topicsCount: Int,
            topicFragment: TopicsFragment?
        ): Boolean {
            // Example: [own id] or [A, B] enters the loop and sends. [A] with a null message does
            // not. An empty list would fail on dids[0] before the size test helps.
            if (dids.size > 1 || dids[0].dialogId == UserConfig.getInstance(selectedAccount).getClientUserId() || message != null) {
                for (dialogKey in dids) {
                    val dialogId = dialogKey.dialogId
                    // The comment goes out as its own text message to each target and is queued
                    // before the forwarded messages.
                    if (message != null) {
                        val params = SendMessagesHelper.SendMessageParams.of(
                            message.toString(),
                            dialogId,
                            null, null, null, true,
                            null, null, null, true, 0, 0, null, false
                        )
                        SendMessagesHelper.getInstance(selectedAccount).sendMessage(params)
                    }
                    // Forwards the whole fmessages list using the account captured when the
                    // delegate was built, not whatever account is selected now.
                    SendMessagesHelper.getInstance(selectedAccount).sendMessage(
                        fmessages,
                        dialogId,
                        false,
                        false,
                        true,
                        0,
                        0L
                    )
                }
                // The picker closes once all sends are queued. The fragment is null when the call
                // comes from selectSavedMessages, so nothing closes then.
                fragment?.finishFragment()

                // Without a chat or an undo view to report on, fall back to a bulletin on the layout
                if (chatActivity == null && (layout == null || layout !is UndoView)) {
                    // A bulletin is posted only when a layout exists. With neither a chat nor a
                    // layout, the messages are still sent but nothing is shown.
                    if (layout != null) {
                        // The lambda holds references to dids and fmessages, so it reads their
                        // contents when it runs 500 ms later.
                        layout.postDelayed({ showForwardBulletin(layout, dids, fmessages) }, 500)
                    }
                    return true
                }

                // The chat's undo view takes precedence. The layout is used only when chatActivity
                // is null, and the check above guarantees it is an UndoView in that case.
                val target: View? = if (chatActivity != null) chatActivity.undoView else layout as UndoView
                target!!.postDelayed({ showForwardUndo(target, dids, fmessages) }, 500)
            }
            return true
        }

        /**
         * Both story overrides defer to the interface defaults.
         */
        override fun canSelectStories(): Boolean {
            return super.canSelectStories()
        }

        override fun didSelectStories(fragment: DialogsActivity?): Boolean {
            return super.didSelectStories(fragment)
        }

        companion object {

            /**
             * Passes action 53 with the message count. One target passes its dialog id; several
             * pass 0 plus the target count. A null target shows nothing.
             */
            private fun showForwardUndo(target: View?, dids: List<MessagesStorage.TopicKey>, fmessages: List<MessageObject>) {
                if (target == null) return
                val undo = target as UndoView
                if (dids.size == 1) {
                    undo.showWithAction(dids[0].dialogId, 53, fmessages.size)
                } else {
                    undo.showWithAction(0, 53, fmessages.size, dids.size, null, null)
                }
            }

            /**
             * Passes the target count, the single target's dialog id (or 0 when there are several)
             * and the message count. The last two numeric arguments are fixed.
             */
            private fun showForwardBulletin(layout: FrameLayout, dids: List<MessagesStorage.TopicKey>, fmessages: List<MessageObject>) {
                BulletinFactory.createForwardedBulletin(
                    layout.context,
                    layout,
                    dids.count(),
                    if (dids.size == 1) dids[0].dialogId else 0,
                    fmessages.size,
                    -115203550,
                    -1
                ).show()
            }
        }
    }

    /**
        * Forwards the given messages to the current account's Saved Messages.
        */
        fun forwardMessages(
            activity: ChatActivity?,
            layout: FrameLayout?,
            fmessages: ArrayList<MessageObject>
        ) {
            // No picker is shown. The call chain ends in ForwardDelegate.didSelectDialogs with the
            // own user id as the only target.
            showForwardDialogs(
                chatActivity = activity,
                layout = layout,
                fmessages = fmessages,
                toForumableChat = false,
            )
        }

        fun showForwardDialogs(
            chatActivity: ChatActivity?,
            layout: FrameLayout?,
            fmessages: ArrayList<MessageObject>,
            toForumableChat: Boolean
        ) {
            // The account is read once and fixed in the delegate, so every send in
            // didSelectDialogs uses it.
            val selectedAccount = UserConfig.selectedAccount
            selectSavedMessages(
                dialogsActivityDelegate = ForwardDelegate(
                    selectedAccount = selectedAccount,
                    fmessages = fmessages,
                    chatActivity = chatActivity,
                    layout = layout
                )
            )
        }

        fun selectSavedMessages(
            dialogsActivityDelegate: DialogsActivity.DialogsActivityDelegate
        ) {
            // The one-entry list holds the account's own user id. That matches the self-target
            // branch of didSelectDialogs, so the messages are actually sent.
            val dids = ArrayList<MessagesStorage.TopicKey>()
            dids.add(MessagesStorage.TopicKey.of(
                UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(),
                0)
            )
            // With a null fragment and message, nothing is closed and no comment is sent.
            // ForwardDelegate does not read notify or scheduleDate.
            dialogsActivityDelegate.didSelectDialogs(
                /* dialogsActivity = */ null,
                /* dids = */ dids,
                /* message = */ null,
                /* param = */ false,
                /* notify = */ true,
                /* scheduleDate = */ 0,
                /* topicsCount = */ 0,
                /* topicFragment = */ null
            )
        }

        /**
         * Passing null args makes startForwardSelection build the default bundle, so the poll and
         * invoice flags come from scanning these selections.
         */
        fun forwardSelectedMessages(
            selectedMessagesIds: Array<SparseArray<*>>,
            baseFragment: BaseFragment
        ) {
            startForwardSelection(
                selectedMessagesIds = selectedMessagesIds,
                fragment = baseFragment,
                args = null
            )
        }

        /**
         * An empty selection skips the scan. The caller's args are copied whole, so their flags
         * are the ones checked.
         */
        fun openDialogsSelector(
            baseFragment: BaseFragment,
            args: Bundle?
        ) {
            startForwardSelection(
                selectedMessagesIds = arrayOf(),
                fragment = baseFragment,
                args = args
            )
        }

        /**
         * A non-empty selectedMessagesIds must hold at least two SparseArrays, because indexes 0
         * and 1 are read. Every value is cast to MessageObject.
         */
        fun startForwardSelection(
            selectedMessagesIds: Array<SparseArray<*>>,
            fragment: BaseFragment?,
            args: Bundle?
        ) {
            var hasPoll = 0
            var hasInvoice = false
            if (selectedMessagesIds.isNotEmpty()) {
                run {
                    var a = 0
                    // Example: array 0 holds an invoice and a non-public poll, giving hasPoll 1
                    // and hasInvoice true. A public poll in array 1 then sets hasPoll 2 and ends
                    // both loops.
                    while (a < 2) {
                        for (i in 0 until selectedMessagesIds[a].size()) {
                            val msg = selectedMessagesIds[a].valueAt(i) as MessageObject
                            if (msg.isPoll()) {
                                hasPoll = 1
                                if (msg.isPublicPoll()) {
                                    hasPoll = 2
                                    // This break leaves only the inner loop. The hasPoll check
                                    // below ends the outer one.
                                    break
                                }
                            } else if (msg.isInvoice()) {
                                hasInvoice = true
                            }
                        }
                        if (hasPoll == 2) {
                            break
                        }
                        a++
                    }
                }
            }
            val bundle = Bundle()
            // Given args replace the defaults entirely. hasPoll and hasInvoice then come from the
            // caller, and the scan result is dropped.
            if (args != null) {
                bundle.putAll(args)
            } else {
                bundle.putBoolean("onlySelect", true)
                bundle.putInt("dialogsType", 3)
                bundle.putInt("hasPoll", hasPoll)
                bundle.putBoolean("hasInvoice", hasInvoice)
                bundle.putBoolean("canSelectTopics", true)
            }
            val args2 = bundle
            // The restriction check uses the account's own user id, the same id that is then
            // handed to the fragment as the only target.
            val canForward = checkForwardRestrictions(
                dialogId = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(),
                fragment = fragment,
                args = args2
            )
            if (canForward) {
                val dids = ArrayList<MessagesStorage.TopicKey>()
                dids.add(MessagesStorage.TopicKey.of(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId(), 0))
                // Only a fragment that is itself a dialogs delegate receives the selection. Any
                // other fragment, or a refused check, ends with nothing sent.
                if (fragment is DialogsActivity.DialogsActivityDelegate) {
                    fragment.didSelectDialogs(null, dids, null, false, true, 0, 0, null)
                }
            }
        }

    companion object {

    }

}
