/*
 * Opens the discussion thread of a forwarded channel post in a ChatActivity, showing a progress
 * dialog while it loads. openDiscussion first requests the discussion message. If the response
 * holds real thread messages, it then fetches a page of replies, and both paths end in
 * processLoadedDiscussionMessage. That method builds the thread header objects and decides whether
 * the fetched replies can serve as preloaded history. It then either presents the chat at once, or
 * waits through MessagesLoadedObserver until MessagesController has processed that history for the
 * new chat's class guid. The mutable fields hold the state of the one open in progress, and
 * sequence counters make callbacks from a superseded open return without effect.
 */
package app.discussion

import android.os.Bundle
import app.tabs.ForwardMessageObject
import mathutil.MathUtils2
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC.Chat
import org.telegram.tgnet.TLRPC.Message
import org.telegram.tgnet.TLRPC.TL_messageEmpty
import org.telegram.tgnet.TLRPC.TL_messages_discussionMessage
import org.telegram.tgnet.TLRPC.TL_messages_getDiscussionMessage
import org.telegram.tgnet.TLRPC.TL_messages_getReplies
import org.telegram.tgnet.TLRPC.messages_Messages
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity

/**
 * Only one open is tracked at a time: starting another resets the fields and cancels the previous
 * open's outstanding requests.
 */
class DiscussionOpener(
    val messagesController: MessagesController,
    val connectionsManager: ConnectionsManager
) {

    /**
     * Set to -1 once its response has been handled, which cancelDiscussionRequest treats as
     * nothing to cancel.
     */
    var discussionRequestId = 0
    var discussionMessage: TL_messages_discussionMessage? = null
    /**
     * Incremented on every open; a discussion callback whose captured value differs belongs to a
     * superseded open and is dropped.
     */
    var discussionSeq = 0
    /**
     * Same staleness guard, for the replies request.
     */
    var repliesSeq = 0
    var requestId = 0
    /**
     * processLoadedDiscussionMessage presents the chat only if this still equals the value it
     * captured on entry; it is reset to 0 shortly after presentation.
     */
    var pendingMessageId = 0
    /**
     * True when the discussion response was not a TL_messages_discussionMessage, such as on error.
     */
    var emptyDiscussion = false
    var finished = false
    /**
     * Replies page offered to processLoadedDiscussionMessage as preloaded history.
     */
    var threadMessages: messages_Messages? = null

    fun cancelRepliesRequest() {
        if (requestId != -1) {
            connectionsManager.cancelRequest(requestId, false)
        }
    }

    fun cancelDiscussionRequest() {
        if (discussionRequestId != -1) {
            connectionsManager.cancelRequest(discussionRequestId, false)
        }
    }

    /**
     * Defers work through the selected account's NotificationCenter doOnIdle, so the state updates
     * and presentation below run there instead of directly in the network callback.
     */
    fun runOnIdle(runnable: Runnable) {
        NotificationCenter.getInstance(UserConfig.selectedAccount).doOnIdle(runnable)
    }

    fun openDiscussion(messageObject: ForwardMessageObject, baseFragment: BaseFragment) {

        val progressDialog = AlertDialog(baseFragment.context, 3)
        val dismiss = Runnable { progressDialog.dismiss() }
        // Falls back to -1 when the post has no replies info; this value is both the read position
        // and the anchor of the replies page.
        val messageId = messageObject.messageOwner.replies?.read_max_id ?: -1
        val channelId = messageObject.messageOwner.replies?.channel_id ?: 0L
        // Chat dialog ids are negative, so negating gives the id getChat expects; with no cached
        // chat, nothing is shown.
        val did: Long = -messageObject.messageOwner.dialog_id
        val chat = messagesController.getChat(did)
        if (chat == null) {
            return
        }

        val req = TL_messages_getDiscussionMessage()
        req.peer = (MessagesController.getInputPeer(chat))
        req.msg_id = messageObject.id

        // Resetting here keeps data from a previous open from leaking into this one.
        pendingMessageId = 0
        discussionMessage = null
        emptyDiscussion = false
        finished = false
        threadMessages = null
        cancelRepliesRequest()
        cancelDiscussionRequest()

        // Cancelling the dialog aborts whichever of the two requests is still outstanding.
        progressDialog.setOnCancelListener { dialog ->
            cancelRepliesRequest()
            cancelDiscussionRequest()
        }

        // The callback captures seq; a later open increments discussionSeq, so this callback then
        // returns early.
        val seq = ++discussionSeq
        val guid = ConnectionsManager.generateClassGuid()
        progressDialog.show()

        discussionRequestId = connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                runOnIdle {
                    // Ignore responses to superseded requests
                    if (seq != discussionSeq) {
                        return@runOnIdle
                    }
                    discussionRequestId = -1
                    if (response is TL_messages_discussionMessage) {
                        discussionMessage = response
                        // Users and chats are stored before any MessageObject is built from the
                        // response, so its peers can be resolved.
                        messagesController.putUsers(response.users, false)
                        messagesController.putChats(response.chats, false)
                    } else {
                        emptyDiscussion = true
                    }
                    // TL_messageEmpty placeholders are skipped; only real messages decide whether
                    // a replies request is made.
                    val messages: ArrayList<Message> = ArrayList<Message>()
                    if (discussionMessage != null) {
                        if (discussionMessage!!.messages != null) {
                            var a = 0
                            val size = discussionMessage!!.messages.size
                            while (a < size) {
                                val message = discussionMessage!!.messages[a]
                                if (message is TL_messageEmpty) {
                                    a++
                                    continue
                                }
                                messages.add(message)
                                a++
                            }
                        }
                    }
                    if (messages.size > 0) {

                        val message = messages[0]
                        // Replies are requested for the first real discussion message, in that
                        // message's own peer.
                        val req2 = TL_messages_getReplies()
                        req2.peer = (messagesController.getInputPeer(message.peer_id))
                        req2.msg_id = message.id
                        req2.offset_date = 0
                        req2.limit = 30
                        // A read position of 0 becomes 1, anchoring the page at the start of the
                        // thread; -1 passes through unchanged.
                        req2.offset_id = if (messageId == 0) 1 else messageId
                        // -30 + 10 gives -20; a negative add_offset shifts the 30-message window
                        // past offset_id, so newer replies are included along with older ones.
                        req2.add_offset = -30 + 10
                        val repliesRequestSeq = ++repliesSeq
                        requestId = connectionsManager.sendRequest(req2) { response1, _ ->
                            AndroidUtilities.runOnUIThread {
                                // The dialog closes as soon as any replies response arrives,
                                // before the staleness check, so even a superseded open does not
                                // leave it on screen.
                                dismiss.run()
                                runOnIdle {
                                    if (repliesRequestSeq != repliesSeq) {
                                        return@runOnIdle
                                    }
                                    requestId = -1
                                    // A null response leaves threadMessages null and sets
                                    // finished; the chat then opens without preloaded history.
                                    if (response1 != null) {
                                        threadMessages =
                                            response1 as messages_Messages?
                                    } else {
                                        finished = true
                                    }
                                    processLoadedDiscussionMessage(
                                        emptyDiscussion,
                                        discussionMessage,
                                        finished,
                                        threadMessages,
                                        messageId,
                                        null,
                                        req,
                                        chat,
                                        0,
                                        messageObject,
                                        baseFragment
                                    )
                                }
                            }
                        }
                        // Returns so the path below, for no real discussion messages, does not
                        // also run.
                        return@runOnIdle
                    }

                    // Reached only with no real discussion messages. threadMessages is still null
                    // from the reset, and no header object can be built, so nothing is presented
                    // and only the dialog closes.
                    AndroidUtilities.runOnUIThread { dismiss.run() }
                    finished = true
                    processLoadedDiscussionMessage(
                        emptyDiscussion,
                        discussionMessage,
                        true,
                        threadMessages,
                        messageId,
                        null,
                        req,
                        chat,
                        0,
                        messageObject,
                        baseFragment
                    )

                }
            }
        }
        // Binds the discussion request to a freshly generated guid that no fragment owns.
        connectionsManager.bindRequestToGuid(discussionRequestId, guid)
    }

    /**
     * parentObject is not read. parentRequest must be non-null whenever discussionMessage has real
     * messages, because its msg_id is dereferenced.
     */
    fun processLoadedDiscussionMessage(
        emptyDiscussion: Boolean,
        discussionMessage: TL_messages_discussionMessage?,
        finished: Boolean,
        threadMessagesRes: messages_Messages?,
        messageId: Int,
        parentObject: MessageObject?,
        parentRequest: TL_messages_getDiscussionMessage?,
        chat: Chat?,
        highlightMessageId: Int,
        originalMessageObject: MessageObject?,
        fragment: BaseFragment
    ) {
        var threadMessages = threadMessagesRes
        val selectedAccount = UserConfig.selectedAccount
        // Captured now and compared when the chat is about to be presented, so a change to
        // pendingMessageId in between skips this presentation.
        val messageIdCopy = pendingMessageId
        if (threadMessages != null) {
            // Preloaded history is kept only when the page was anchored at 0 or 1, at
            // read_inbox_max_id, while highlighting, or with no discussion. Any other anchor drops
            // it.
            if (messageId == 1 || messageId == 0 || discussionMessage == null || messageId == discussionMessage.read_inbox_max_id || highlightMessageId > 0) {
                if (!threadMessages.messages.isEmpty() && discussionMessage != null && !discussionMessage.messages.isEmpty()) {
                    // The preloaded history must belong to the thread's top message
                    val firstMessage = threadMessages.messages[0]
                    var topId = 0
                    // The root is reply_to_top_id, falling back to reply_to_msg_id for direct
                    // replies to the root; a message without reply_to gives 0.
                    if (firstMessage?.reply_to != null) {
                        topId = firstMessage.reply_to.reply_to_top_id
                        if (topId == 0) {
                            topId = firstMessage.reply_to.reply_to_msg_id
                        }
                    }
                    // The last discussion message is taken as the thread root. Example: with a
                    // root of 500 and a first reply whose top id is 480, the page belongs
                    // elsewhere and threadMessages becomes null.
                    if (topId != discussionMessage.messages[discussionMessage.messages.size - 1].id) {
                        threadMessages = null
                    }
                }
            } else {
                threadMessages = null
            }
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("processLoadedDiscussionMessage reset history")
            }
        }
        val objects = ArrayList<MessageObject>()
        if (discussionMessage != null) {
            if (discussionMessage.messages != null) {
                var a = 0
                val size = discussionMessage.messages.size
                while (a < size) {
                    val message = discussionMessage.messages[a]
                    if (message is TL_messageEmpty) {
                        a++
                        continue
                    }
                    // Messages are flagged as thread messages before being wrapped into header
                    // MessageObjects.
                    message.isThreadMessage = true
                    objects.add(
                        MessageObject(
                            UserConfig.selectedAccount,
                            message,
                            true,
                            true
                        )
                    )
                    a++
                }
            }
        }
        if (!objects.isEmpty() && discussionMessage != null) {
            val args = Bundle()
            // chat_id is the negated dialog id of the first header object.
            val dialogId = objects[0].dialogId
            val fmessageId = messageIdCopy
            args.putLong("chat_id", -dialogId)
            args.putInt("message_id", MathUtils2.coerceAtLeast(1, discussionMessage.read_inbox_max_id))
            args.putInt("unread_count", discussionMessage.unread_count)
            // Tells ChatActivity whether history will be delivered through processLoadedMessages
            // below.
            args.putBoolean("historyPreloaded", threadMessages != null)

            val chatActivity = ChatActivity(args)

            // Passes the id of the post the discussion was requested for, together with the
            // discussion's inbox and outbox read boundaries.
            chatActivity.setThreadMessages(
                objects,
                chat,
                parentRequest!!.msg_id,
                discussionMessage.read_inbox_max_id,
                discussionMessage.read_outbox_max_id,
                null
            )

            if (highlightMessageId != 0) {
                chatActivity.highlightMessageId = highlightMessageId
            }
            // The reply count is copied from the new thread header to the forwarded post;
            // reactions are copied the other way, from the post to the header.
            if (originalMessageObject != null) {
                if (originalMessageObject.messageOwner.replies != null) {
                    if (chatActivity.threadMessageObject != null && chatActivity.threadMessageObject.messageOwner != null && chatActivity.threadMessageObject.messageOwner.replies != null) {
                        originalMessageObject.messageOwner.replies.replies =
                            chatActivity.threadMessageObject.messageOwner.replies.replies
                    }
                }
            }
            if (originalMessageObject != null) {
                if (originalMessageObject.messageOwner.reactions != null) {
                    if (chatActivity?.threadMessageObject?.messageOwner != null) {
                        chatActivity.threadMessageObject.messageOwner.reactions =
                            originalMessageObject.messageOwner.reactions
                    }
                }
            }
            // ok makes the runnable present the chat at most once, even if it runs again.
            val ok = booleanArrayOf(false)
            val runnable = Runnable {
                if (!ok[0]) {
                    if (fmessageId == pendingMessageId) {
                        ok[0] = true
                        // pendingMessageId returns to 0 on the UI thread 200 ms after
                        // presentation.
                        AndroidUtilities.runOnUIThread(
                            { pendingMessageId = 0 },
                            200
                        )
                        fragment.presentFragment(chatActivity)
                    }
                }
            }
            if (threadMessages != null) {
                val threadMessagesFinal = threadMessages
                // Newest incoming message after messageId, or 0
                var max_id = 0
                if (!threadMessagesFinal.messages.isEmpty()) {
                    // Scans from the last element toward the first, skipping ids not above
                    // messageId, and keeps the first incoming one. Example: ids [50, 45, 40] with
                    // messageId 42 skip 40, then give 45 if it is incoming, else 50 if that is
                    // incoming, else 0.
                    for (a in threadMessagesFinal.messages.indices.reversed()) {
                        val message = threadMessagesFinal.messages[a]
                        if (message.id <= messageId) continue
                        if (!message.out) {
                            max_id = message.id
                            break
                        }
                    }
                }
                // The observer is registered before the stage-queue work is posted, so the
                // messagesDidLoad for this guid cannot arrive unobserved.
                val guid = chatActivity.classGuid
                val observer =
                    MessagesLoadedObserver(guid, runnable, selectedAccount, chatActivity)
                NotificationCenter.getInstance(selectedAccount).addObserver(
                    observer,
                    NotificationCenter.messagesDidLoad
                )
                val finalMax_id = max_id
                // Runs on stageQueue with the chat's class guid, the highlight id or messageId as
                // anchor, load type 3 when highlighting and 2 otherwise, finalMax_id from the
                // scan, and the last header object's id.
                Utilities.stageQueue.postRunnable {
                    messagesController.processLoadedMessages(
                        threadMessagesFinal,
                        threadMessagesFinal.messages.size,
                        dialogId,
                        0,
                        30,
                        if (highlightMessageId > 0) highlightMessageId else messageId,
                        0,
                        false,
                        guid,
                        finalMax_id,
                        0,
                        0,
                        0,
                        if (highlightMessageId > 0) 3 else 2,
                        true,
                        0,
                        objects[objects.size - 1].id,
                        1,
                        false,
                        0,
                        true,
                        false,
                        null
                    )
                }
            } else {
                // Without preloaded history, the chat is presented immediately.
                runnable.run()
            }
        }
    }

    // Opens the chat once the preloaded history for its class guid has been processed
    class MessagesLoadedObserver(
        private val classGuid: Int,
        private val runnable: Runnable,
        private val selectedAccount: Int,
        private val activity: ChatActivity
    ) : NotificationCenter.NotificationCenterDelegate {
        /**
         * Only a messagesDidLoad carrying this observer's class guid triggers it; notifications
         * for other guids are ignored.
         */
        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
            if (id == NotificationCenter.messagesDidLoad) {
                // args[10] is where this notification carries the class guid.
                val guid = args[10] as Int
                if (guid == classGuid) {
                    runnable.run()
                    // The same notification is replayed to the activity 50 ms after the runnable
                    // presents it, so the activity receives the history loaded before it was
                    // shown.
                    AndroidUtilities.runOnUIThread({
                        activity.didReceivedNotification(
                            id,
                            account,
                            *args
                        )
                    }, 50)
                    // Removed after the first match, so later loads for the same guid never
                    // present the chat again.
                    NotificationCenter.getInstance(selectedAccount).removeObserver(
                        this,
                        NotificationCenter.messagesDidLoad
                    )
                }

            }
        }
    }

}
