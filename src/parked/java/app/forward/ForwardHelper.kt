/*
 * Forwards chosen messages straight to the current account's own chat instead of letting the user
 * pick targets. The public entry points build a single TopicKey for the account's own user id and
 * pass it to a DialogsActivityDelegate's didSelectDialogs. ForwardDelegate is the delegate that
 * sends the messages and then shows an undo view or a forwarded bulletin after a 500 ms delay.
 * showDialogsForForward first scans the selected messages for polls and invoices and packs these
 * flags into a Bundle. It then runs canForward, which can stop the flow with an alert. No state is
 * kept between calls, and each call reads the selected account from UserConfig when it runs.
 */
package app.forward

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesStorage.TopicKey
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
import org.telegram.ui.DialogsActivity.DialogsActivityDelegate
import org.telegram.ui.TopicsFragment

class ForwardHelper {

    // Shows an alert and returns false when the messages can't be sent to the dialog
    private fun canForward(
        dialogId: Long,
        fragment: BaseFragment?,
        args: Bundle
    ): Boolean {
        // Missing keys read as defaults. hasPoll is 0 for no poll, 1 for a poll and 2 for a public
        // poll, as set by showDialogsForForward.
        val hasPoll = args.getInt("hasPoll", 0)
        val cantSendToChannels = args.getBoolean("cantSendToChannels", false)
        val hasInvoice = args.getBoolean("hasInvoice", false)

        // Without a fragment there is nowhere to show an alert, so the check passes.
        if (fragment == null) {
            return true
        } else {
            if (DialogObject.isChatDialog(dialogId)) {
                // The chat is looked up under the negated dialog id.
                val chat: TLRPC.Chat = fragment.messagesController.getChat(-dialogId)
                // Only broadcast channels block, not megagroups. For example, a public poll
                // (hasPoll 2) sent to a channel the account can write to still fails, while the
                // same poll sent to a megagroup passes.
                if (ChatObject.isChannel(chat) && !chat.megagroup && (cantSendToChannels || !ChatObject.isCanWriteToChannel(-dialogId, UserConfig.selectedAccount) || hasPoll == 2)) {
                    val builder = AlertDialog.Builder(fragment.parentActivity)
                    builder.setTitle(LocaleController.getString("SendMessageTitle", R.string.SendMessageTitle))
                    // A public poll gets the poll-specific message instead of the generic
                    // no-permission one.
                    if (hasPoll == 2) {
                        builder.setMessage(
                            LocaleController.getString(
                                "PublicPollCantForward",
                                R.string.PublicPollCantForward
                            )
                        )
                    } else {
                        builder.setMessage(
                            LocaleController.getString(
                                "ChannelCantSendMessage",
                                R.string.ChannelCantSendMessage
                            )
                        )
                    }
                    builder.setNegativeButton(
                        LocaleController.getString(
                            "OK",
                            R.string.OK
                        ), null
                    )
                    // The alert has a single OK button with no listener, and returning false makes
                    // showDialogsForForward stop.
                    fragment.showDialog(builder.create())
                    return false
                }
            } else if (DialogObject.isEncryptedDialog(dialogId)) {
                // Secret chats reject any poll, public or not, and any invoice; when both are
                // present, the poll text is shown.
                if (hasPoll != 0 || hasInvoice) {
                    val builder = AlertDialog.Builder(fragment.parentActivity)
                    builder.setTitle(LocaleController.getString("SendMessageTitle", R.string.SendMessageTitle))
                    if (hasPoll != 0) {
                        builder.setMessage(
                            LocaleController.getString(
                                "PollCantForwardSecretChat",
                                R.string.PollCantForwardSecretChat
                            )
                        )
                    } else {
                        builder.setMessage(
                            LocaleController.getString(
                                "InvoiceCantForwardSecretChat",
                                R.string.InvoiceCantForwardSecretChat
                            )
                        )
                    }
                    builder.setNegativeButton(
                        LocaleController.getString(
                            "OK",
                            R.string.OK
                        ), null
                    )
                    fragment.showDialog(builder.create())
                    return false
                }
            }
            // Any other dialog kind, or a chat that passes the checks, allows forwarding.
            return true
        }
    }

    fun forwardMessages(activity: ChatActivity?, layout: FrameLayout?, fmessages: ArrayList<MessageObject>) {
        forwardMessagesWithDelegate(activity, layout, fmessages, false)
    }

    fun forwardMessagesWithDelegate(
        activity: ChatActivity?,
        layout: FrameLayout?,
        fmessages: ArrayList<MessageObject>,
        withDelegate: Boolean
    ) {
        val currentAccount = UserConfig.selectedAccount
        // The delegate keeps the account, the messages and the UI targets so it can send and show
        // feedback once a target is given.
        val fragmentDelegate: DialogsActivityDelegate = ForwardDelegate(
            currentAccount = currentAccount,
            fmessages = fmessages,
            chatActivity = activity,
            layout = layout
        )
        // No dialog picker is shown; the delegate is called directly with the account's own chat.
        selectSelf(fragmentDelegate)
    }

    fun selectSelf(dialogsActivityDelegate: DialogsActivityDelegate) {
        val dids = ArrayList<TopicKey>()
        // There is one target: the current account's own user id with topic id 0.
        dids.add(TopicKey.of(UserConfig.getInstance(UserConfig.selectedAccount).clientUserId, 0))
        // With no DialogsActivity and no message text, the delegate only forwards and does not
        // finish any fragment.
        dialogsActivityDelegate.didSelectDialogs(
            null,
            dids,
            null,
            false,
            true,
            0,
            0,
            null as TopicsFragment?
        )
    }

    fun forwardSelected(
        selectedMessagesIds: Array<SparseArray<*>>,
        baseFragment: BaseFragment,
    ) {
        // No bundle is passed, so showDialogsForForward derives the flags from these messages.
        showDialogsForForward(selectedMessagesIds, baseFragment, null)
    }

    fun forwardWithBundle(
        baseFragment: BaseFragment,
        args: Bundle?,
    ) {
        // An empty id array skips the message scan, so the flags come from args alone.
        showDialogsForForward(arrayOf(), baseFragment, args)
    }

    fun showDialogsForForward(
        selectedMessagesIds: Array<SparseArray<*>>,
        fragment: BaseFragment?,
        args: Bundle?,
    ) {
        var hasPoll = 0
        var hasInvoice = false

        // Only indices 0 and 1 are read, so a non-empty array must hold at least two SparseArrays.
        // Every value in them must be a MessageObject, or the cast fails.
        if (selectedMessagesIds.isNotEmpty()) {
            for (a in 0..1) {
                val ids = selectedMessagesIds[a]
                var b = 0
                val size1 = ids.size()
                while (b < size1) {
                    val message = ids.valueAt(b) as MessageObject
                    if (message.isPoll()) {
                        // A public poll is the strongest case. For example, [private poll, public
                        // poll] gives 1 and then 2, and the scan stops at that point.
                        hasPoll = if (message.isPublicPoll()) {
                            2
                        } else {
                            1
                        }
                        if (hasPoll == 2) {
                            break
                        }
                    } else if (message.isInvoice()) {
                        hasInvoice = true
                    }
                    b++
                }
                // This also leaves the outer loop, so the second array is not scanned once a
                // public poll is found.
                if (hasPoll == 2) {
                    break
                }
            }
        }

        val bundle = Bundle()
        // Given args replace the computed flags entirely. Otherwise the defaults plus the scanned
        // hasPoll and hasInvoice are stored.
        if (args != null) {
            bundle.putAll(args)
        } else {
            bundle.putBoolean("onlySelect", true)
            bundle.putInt("dialogsType", 3)
            bundle.putInt("hasPoll", hasPoll)
            bundle.putBoolean("hasInvoice", hasInvoice)
            bundle.putBoolean("canSelectTopics", true)
        }
        val clientUserId = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
        // The check runs against the account's own dialog id, and a failed check ends the forward
        // after its alert.
        if (!canForward(clientUserId, fragment, bundle)) {
            return
        }
        val dids = ArrayList<TopicKey>()
        dids.add(TopicKey.of(UserConfig.getInstance(UserConfig.selectedAccount).clientUserId, 0))
        // Only a fragment that is itself a DialogsActivityDelegate receives the self target; for
        // any other fragment nothing is sent.
        if (fragment is DialogsActivityDelegate) {
            fragment.didSelectDialogs(null, dids, null, false, true, 0, 0, null)
        }
    }

    /**
     * Sends messages to the given targets and reports the result through the UI it holds: the chat
     * activity's undo view, a layout that is an UndoView, or a bulletin on the layout.
     */
    class ForwardDelegate(
        private val currentAccount: Int,
        private val fmessages: ArrayList<MessageObject>,
        private val chatActivity: ChatActivity?,
        private val layout: FrameLayout?
    ) : DialogsActivityDelegate {

        private fun showUndoForward(
            view: View?,
            dids: ArrayList<TopicKey>,
            fmessages: ArrayList<MessageObject>
        ) {
            // A null view does nothing, and a non-null view must be an UndoView or the cast
            // throws.
            val undoView = view as UndoView?
            if (undoView != null) {
                // One target passes its dialog id and the message count. Several targets pass 0L
                // and add the target count.
                if (dids.size == 1) {
                    undoView.showWithAction(
                        (dids[0] as TopicKey).dialogId,
                        53,
                        fmessages.size
                    )
                } else {
                    undoView.showWithAction(
                        0L,
                        53,
                        fmessages.size,
                        dids.size,
                        null, null
                    )
                }
            }
        }

        private fun showForwardedBulletin(
            layout: FrameLayout,
            dids: ArrayList<TopicKey>,
            fmessages: ArrayList<MessageObject>
        ) {
            // As with the undo view, the bulletin gets the dialog id only when there is exactly
            // one target; otherwise it gets 0L along with the target count.
            BulletinFactory.createForwardedBulletin(
                layout.context,
                layout,
                dids.size,
                if (dids.size == 1) (dids[0] as TopicKey).dialogId else 0L,
                fmessages.size,
                -0x6DDDDDE,
                -0x1
            ).show()

        }

        override fun didSelectDialogs(
            fragment: DialogsActivity?,
            dids: ArrayList<TopicKey>,
            message: CharSequence?,
            param: Boolean,
            notify: Boolean,
            scheduleDate: Int,
            topicsCount: Int,
            topicsFragment: TopicsFragment?
        ): Boolean {
            // Sending happens when there are several targets, when the single target is the
            // account's own chat, or when text is attached. A single other dialog without text
            // sends nothing but still returns true. dids must not be empty, since dids[0] is read
            // otherwise.
            if (dids.size > 1 || (dids[0] as TopicKey).dialogId == UserConfig.getInstance(
                    currentAccount
                ).getClientUserId() || message != null
            ) {
                for (a in dids.indices) {
                    val did = (dids[a] as TopicKey).dialogId
                    // For each target the text goes out before the forwarded messages, so it comes
                    // first in that chat.
                    if (message != null) {
                        SendMessagesHelper.getInstance(currentAccount).sendMessage(
                            SendMessagesHelper.SendMessageParams.of(
                                message.toString(), did, null, null, null,
                                true, null, null, null, true, 0, 0, null, false
                            )
                        )
                    }
                    SendMessagesHelper.getInstance(currentAccount).sendMessage(
                        fmessages,
                        did,
                        false,
                        false,
                        true,
                        0,
                        0L
                    )
                }

                // Closes the picker when one was passed; the self-forward path passes null.
                fragment?.finishFragment()

                // With no chat activity and a layout that is not an UndoView, the feedback is a
                // bulletin on the layout after 500 ms, or none when layout is null.
                if (chatActivity == null && (layout == null || layout !is UndoView)) {
                    if (layout != null) {
                        layout.postDelayed(
                            { showForwardedBulletin(layout, dids, fmessages) },
                            500
                        )
                    }
                    return true
                }
                // The chat activity's undo view is used first. Otherwise the layout is used, which
                // the test above has shown to be an UndoView.
                val undoView: View? =
                    if (chatActivity != null) chatActivity.undoView else layout as UndoView
                // The 500 ms delay is posted on the undo view itself. A chat activity whose undo
                // view is null makes the !! throw.
                undoView!!.postDelayed(
                    { showUndoForward(undoView, dids, fmessages) },
                    500
                )
            }
            // Returns true on every path, whether or not anything was sent.
            return true
        }
    }

    companion object
}
