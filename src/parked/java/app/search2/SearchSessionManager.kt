/*
 * Tracks search sessions that send a text into a dialog and then follow that message through the
 * account's notifications: its own outgoing copy, the server acknowledgement, the incoming reply,
 * later replacement and deletion. Each session lives in `sessions` under its id and moves from
 * awaiting its request message, to awaiting a reply, to bound to a reply. Every change goes
 * through `putSession`, which restarts the stage's expiry timer and re-evaluates which
 * notifications are subscribed. Replies are marked read per dialog and topic, and the listener is
 * told about each step.
 */
package app.search2

import app.dispatch.DispatcherSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SendMessagesHelper
import org.telegram.tgnet.TLRPC

class SearchSessionManager(
    private val accountId: Int,
    private val dispatchers: DispatcherSet,
    private val listener: ReportListener
) : NotificationCenter.NotificationCenterDelegate {

    /**
     * Storing the session before sending means any observer it needs is already subscribed when
     * the outgoing copy of "/start" is reported back.
     */
    fun startHandshake(sessionId: String, serviceId: String, dialogId: Long, topicId: Long = 0L) {
        checkThread()
        val request = SearchPendingRequest(
            sessionId = sessionId,
            serviceId = serviceId,
            dialogId = dialogId,
            query = "/start",
            phase = SearchPhase.START_HANDSHAKE,
            topicId = topicId,
            requestOrder = nextId++
        )
        putSession(request)
        SendMessagesHelper.prepareSendingText(AccountInstance.getInstance(accountId), request.query, dialogId, topicId, true, 0, 0, 0L)
    }

    fun startSearch(sessionId: String, serviceId: String, dialogId: Long, query: String, topicId: Long = 0L) {
        checkThread()
        val request = SearchPendingRequest(
            sessionId = sessionId,
            serviceId = serviceId,
            dialogId = dialogId,
            query = query,
            phase = SearchPhase.SEARCH_QUERY,
            topicId = topicId,
            requestOrder = nextId++
        )
        putSession(request)
        SendMessagesHelper.prepareSendingText(AccountInstance.getInstance(accountId), request.query, dialogId, topicId, true, 0, 0, 0L)
    }

    /**
     * Only forwards the control's callback data for the given message; no session state is read or
     * changed.
     */
    fun sendCallback(dialogId: Long, messageId: Int, control: SearchReplyControl) {
        checkThread()
        SendMessagesHelper.getInstance(accountId).sendNotificationCallback(dialogId, messageId, control.callbackData)
    }

    /**
     * Returns false for an unknown id; otherwise moving back into the reply stage restarts the 20
     * second reply timer in `putSession`.
     */
    fun awaitReply(sessionId: String): Boolean {
        checkThread()
        val request = sessions[sessionId] ?: return false
        putSession(request.copy(stage = SearchStage.AWAITING_REPLY_MESSAGE))
        return true
    }

    fun removeSession(sessionId: String) {
        checkThread()
        // The session is removed before `clearReadMark` so that its own dialog and topic no longer
        // count as in use.
        val request = sessions.remove(sessionId)
        if (request != null) {
            cancelJob(request)
            clearReadMark(request.dialogId, request.topicId)
        }
        updateObservers()
    }

    fun deleteMessages2(dialogId: Long, messageIds: Collection<Int>, threadId: Int = 0) {
        checkThread()
        // The id collection is copied into an `ArrayList` for the controller call, and an empty
        // collection sends no request.
        val ids = ArrayList(messageIds)
        if (ids.isEmpty()) {
            return
        }
        MessagesController.getInstance(accountId).deleteMessages(
            ids,
            null,
            null,
            dialogId,
            threadId,
            true,
            0
        )
    }

    fun close() {
        checkThread()
        // With `false` for every event, this unsubscribes from all four notifications that are
        // currently subscribed.
        registerObservers()
        sessions.values.forEach(::cancelJob)
        sessions.clear()
        readMarks.clear()
        // Cancelling the scope also drops any pending expiry or handshake delay, so no listener
        // call fires after close.
        scope.cancel()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Notifications for other accounts are ignored, since sessions and message ids belong to
        // `accountId`.
        if (account != accountId) {
            return
        }
        when (id) {
            NotificationCenter.didReceiveNewMessages -> {
                val dialogId = args.getOrNull(0) as? Long ?: return
                val messages = args.getOrNull(1) as? ArrayList<MessageObject> ?: return
                // Scheduled messages never bind to a session; a missing flag counts as not
                // scheduled.
                val scheduled = args.getOrNull(2) as? Boolean ?: false
                if (scheduled) {
                    return
                }
                onNewMessages(dialogId, messages)
            }

            NotificationCenter.messageReceivedByServer -> {
                val localId = args.getOrNull(0) as? Int ?: return
                val serverId = args.getOrNull(1) as? Int ?: return
                val localMessage = args.getOrNull(2)
                val dialogId = args.getOrNull(3) as? Long ?: return
                onServerAck(dialogId, localId, serverId, localMessage)
            }

            NotificationCenter.replaceMessagesObjects -> {
                val dialogId = args.getOrNull(0) as? Long ?: return
                val messages = args.getOrNull(1) as? ArrayList<MessageObject> ?: return
                onMessagesReplaced(dialogId, messages)
            }

            NotificationCenter.messagesDeleted -> {
                val messageIds = (args.getOrNull(0) as? ArrayList<Int>)?.toSet() ?: return
                // Any numeric type is accepted here; a missing value becomes 0, which
                // `onMessagesDeleted` treats as matching every dialog.
                val dialogId = (args.getOrNull(1) as? Number)?.toLong() ?: 0L
                val scheduled = args.getOrNull(2) as? Boolean ?: false
                if (scheduled) {
                    return
                }
                onMessagesDeleted(messageIds, dialogId)
            }
        }
    }

    private fun onNewMessages(dialogId: Long, messages: List<MessageObject>) {
        checkThread()
        // Batches for dialogs without a session are dropped before any text is extracted.
        if (getSessionsForDialog(dialogId).isEmpty()) {
            return
        }
        // Own messages are matched first so that replies in the same batch can bind to them.
        for (message in messages) {
            if (message.isOutOwner) {
                onOutgoingMessage(dialogId, message)
            }
        }
        for (message in messages) {
            if (!message.isOutOwner) {
                onIncomingReply(dialogId, message)
            }
        }
    }

    private fun onOutgoingMessage(dialogId: Long, messageObject: MessageObject) {
        checkThread()
        val text = extractObjectText(messageObject)
        // The outgoing text must equal the query exactly after trimming, and only sessions still
        // awaiting their request message qualify.
        val session = getSessionsForDialog(dialogId).firstOrNull {
            it.stage == SearchStage.AWAITING_REQUEST_MESSAGE && it.query == text
        } ?: return
        // Binding the local id and date here lets `matchesReply` and the server acknowledgement
        // find this session later; the stage change also restarts the timer at 20 seconds.
        putSession(
            session.copy(
                stage = SearchStage.AWAITING_REPLY_MESSAGE,
                requestLocalMessageId = messageObject.id,
                requestMessageDate = messageObject.messageOwner.date
            )
        )
        if (session.phase == SearchPhase.SEARCH_QUERY) {
            listener.onMessageReported(session.sessionId, messageObject)
        }
    }

    private fun onIncomingReply(dialogId: Long, message: MessageObject) {
        checkThread()
        val candidates = getSessionsForDialog(dialogId).filter { it.stage == SearchStage.AWAITING_REPLY_MESSAGE }
        // A reply id of 0 is treated as no reply link.
        val replyToId = message.messageOwner.reply_to?.reply_to_msg_id?.takeIf { it != 0 }
        // An explicit reply link is tried against both the server and the local id; if it names no
        // candidate, the elvis chain falls back to the first candidate in creation order that
        // `matchesReply` accepts.
        val session = replyToId?.let { id ->
            candidates.firstOrNull { it.requestServerMessageId == id || it.requestLocalMessageId == id }
        } ?: candidates.firstOrNull { matchesReply(it, message) } ?: return
        // `REPLY_BOUND` has no timeout, so the expiry job is cancelled and the session stays until
        // `removeSession` or `close`.
        putSession(session.copy(stage = SearchStage.REPLY_BOUND, replyMessageId = message.id))
        markRead(dialogId, session.topicId, message)
        when (session.phase) {
            SearchPhase.SEARCH_QUERY -> listener.onMessageFlagged(session.sessionId, message)
            SearchPhase.START_HANDSHAKE -> {
                val sessionId = session.sessionId
                val replyMessageId = message.id
                // After 500 ms the session is re-read; it is only reported hidden if it still
                // exists, is still a handshake and is still bound to this same reply.
                scope.launch {
                    delay(500L)
                    val current = sessions[sessionId] ?: return@launch
                    if (current.phase != SearchPhase.START_HANDSHAKE) {
                        return@launch
                    }
                    if (current.stage != SearchStage.REPLY_BOUND || current.replyMessageId != replyMessageId) {
                        return@launch
                    }
                    listener.onMessageHidden(sessionId, message)
                }
            }
        }
    }

    private fun onServerAck(dialogId: Long, localId: Int, serverId: Int, message: Any?) {
        checkThread()
        // The first path matches on the local id recorded by `onOutgoingMessage`; both id fields
        // then hold the server id, so later lookups by either field work.
        val direct = sessions.values.firstOrNull {
            it.dialogId == dialogId && it.requestLocalMessageId == localId
        }
        if (direct != null) {
            putSession(
                direct.copy(
                    requestLocalMessageId = serverId,
                    requestServerMessageId = serverId
                )
            )
            if (direct.phase == SearchPhase.SEARCH_QUERY) {
                listener.onCountUpdated(direct.sessionId, serverId)
            }
            return
        }
        // The fallback covers a session whose outgoing copy was never seen: it binds by comparing
        // the server message text with the query.
        val serverMessage = message as? TLRPC.Message ?: return
        val text = extractMessageText(serverMessage)
        val session = getSessionsForDialog(dialogId).firstOrNull {
            it.stage == SearchStage.AWAITING_REQUEST_MESSAGE && it.query == text
        } ?: return
        putSession(
            session.copy(
                stage = SearchStage.AWAITING_REPLY_MESSAGE,
                requestLocalMessageId = serverId,
                requestServerMessageId = serverId,
                requestMessageDate = serverMessage.date
            )
        )
        if (session.phase == SearchPhase.SEARCH_QUERY) {
            listener.onCountUpdated(session.sessionId, serverId)
        }
    }

    private fun onMessagesReplaced(dialogId: Long, messages: List<MessageObject>) {
        checkThread()
        // Only search sessions with a bound reply are indexed by reply id; if two share the same
        // id, the one later in map order wins.
        val sessionsByReply = sessions.values.filter {
            it.dialogId == dialogId && it.phase == SearchPhase.SEARCH_QUERY && it.replyMessageId != null
        }.associateBy { it.replyMessageId }
        messages.forEach { message ->
            val session = sessionsByReply[message.id] ?: return@forEach
            listener.onMessageIgnored(session.sessionId, message)
        }
    }

    private fun onMessagesDeleted(messageIds: Set<Int>, dialogId: Long) {
        checkThread()
        if (messageIds.isEmpty()) {
            return
        }
        val reported = sessions.values.filter {
            // A session's dialog must equal the negated notification dialog, so a value of 123
            // matches a session in dialog -123; 0 skips this check.
            if (dialogId != 0L && it.dialogId != -dialogId) {
                return@filter false
            }
            if (it.phase != SearchPhase.SEARCH_QUERY) {
                return@filter false
            }
            // A session matches if either its request id or its reply id is among the deleted ids;
            // all matches are reported in one listener call with the full id set.
            it.requestLocalMessageId in messageIds || it.replyMessageId in messageIds
        }.map { it.sessionId }
        if (reported.isNotEmpty()) {
            listener.onBatchFlagged(reported, messageIds)
        }
    }

    /**
     * On expiry the session is removed, its read mark is released if unused, subscriptions are
     * re-evaluated and the listener is told; a session already removed is skipped.
     */
    private fun startExpiry(sessionId: String, timeout: Long): Job = scope.launch {
        delay(timeout)
        val request = sessions[sessionId] ?: return@launch
        sessions.remove(sessionId)
        cancelJob(request)
        clearReadMark(request.dialogId, request.topicId)
        updateObservers()
        listener.onChannelFlagged(sessionId)
    }

    private fun putSession(request: SearchPendingRequest) {
        checkThread()
        // Any previous entry's timer is cancelled first, so at most one expiry job runs per
        // session id.
        val previous = sessions.remove(request.sessionId)
        previous?.let(::cancelJob)
        val timeoutJob = when (request.stage) {
            SearchStage.AWAITING_REQUEST_MESSAGE,
            SearchStage.AWAITING_REPLY_MESSAGE -> startExpiry(request.sessionId, getStageTimeout(request.stage))
            SearchStage.REPLY_BOUND -> null
        }
        // The stored copy carries the new job, which is what `cancelJob` cancels on the next
        // change.
        sessions[request.sessionId] = request.copy(timeoutJob = timeoutJob)
        // This runs after the new entry is stored, so the old dialog and topic mark is only
        // dropped if no session, including this one, still uses them.
        if (previous != null && (previous.dialogId != request.dialogId || previous.topicId != request.topicId)) {
            clearReadMark(previous.dialogId, previous.topicId)
        }
        updateObservers()
    }

    private fun getSessionsForDialog(dialogId: Long): List<SearchPendingRequest> {
        return sessions.values
            .filter { it.dialogId == dialogId }
            .sortedBy { it.requestOrder }
    }

    /**
     * The 0 for a bound reply is never used, because `putSession` starts no timer for that stage.
     */
    private fun getStageTimeout(stage: SearchStage): Long {
        return when (stage) {
            SearchStage.AWAITING_REQUEST_MESSAGE -> 15_000L
            SearchStage.AWAITING_REPLY_MESSAGE -> 20_000L
            SearchStage.REPLY_BOUND -> 0L
        }
    }

    private fun cancelJob(request: SearchPendingRequest) {
        request.timeoutJob?.cancel()
    }

    private fun matchesReply(session: SearchPendingRequest, message: MessageObject): Boolean {
        // The server id is preferred over the local one; with neither known, nothing can match.
        val requestId = session.requestServerMessageId ?: session.requestLocalMessageId ?: return false
        val requestDate = session.requestMessageDate
        // The reply must be newer than the request: with request id 500 and date 1000, a reply
        // with id 501 and date 1002 matches, while id 499 or date 998 does not; a missing date
        // skips the date check.
        if (message.id <= requestId) {
            return false
        }
        return requestDate == null || message.messageOwner.date >= requestDate
    }

    private fun markRead(dialogId: Long, topicId: Long, message: MessageObject) {
        checkThread()
        // Ids of 0 or less are not marked read.
        if (message.id <= 0) {
            return
        }
        // `readMarks` keeps the highest id already marked per dialog and topic: with 40 stored, id
        // 38 is skipped and id 45 is marked and stored.
        val key = "$dialogId:${topicId}"
        val currentMax = readMarks[key]
        if (currentMax != null && message.id <= currentMax) {
            return
        }
        try {
            MessagesController.getInstance(accountId).markDialogAsRead(
                dialogId,
                message.id,
                Int.MAX_VALUE,
                message.messageOwner.date,
                false,
                topicId,
                0,
                true,
                0
            )
            // The mark is recorded only after the call returns; if it throws, nothing is stored
            // and a later reply can try again.
            readMarks[key] = message.id
        } catch (_: Throwable) {
        }
    }

    private fun extractObjectText(messageObject: MessageObject): String {
        // The raw text is preferred, and the displayed `messageText` is used only when the raw
        // text is missing or blank after trimming.
        return messageObject.messageOwner.message?.trim().orEmpty()
            .ifEmpty { messageObject.messageText?.toString()?.trim().orEmpty() }
    }

    private fun extractMessageText(message: TLRPC.Message): String {
        return message.message?.trim().orEmpty()
    }

    private fun clearReadMark(dialogId: Long, topicId: Long) {
        checkThread()
        // A mark stays while any session still points at the same dialog and topic, so a later
        // reply there is not marked again with a lower id.
        val inUse = sessions.values.any {
            it.dialogId == dialogId && it.topicId == topicId
        }
        if (!inUse) {
            readMarks.remove("$dialogId:${topicId}")
        }
    }

    private fun registerObservers() {
        checkThread()
        val center = NotificationCenter.getInstance(accountId)
        toggleObserver(center, NotificationCenter.didReceiveNewMessages, false, newMessagesEnabled) { newMessagesEnabled = it }
        toggleObserver(center, NotificationCenter.messageReceivedByServer, false, serverAckEnabled) { serverAckEnabled = it }
        toggleObserver(center, NotificationCenter.replaceMessagesObjects, false, replaceEnabled) { replaceEnabled = it }
        toggleObserver(center, NotificationCenter.messagesDeleted, false, deletedEnabled) { deletedEnabled = it }
    }

    private fun updateObservers() {
        checkThread()
        val center = NotificationCenter.getInstance(accountId)
        // New-message and server-acknowledgement events are needed only while some session waits
        // in either timed stage.
        val waiting = sessions.values.any {
            it.stage == SearchStage.AWAITING_REQUEST_MESSAGE || it.stage == SearchStage.AWAITING_REPLY_MESSAGE
        }
        val replacing = sessions.values.any {
            it.phase == SearchPhase.SEARCH_QUERY && it.replyMessageId != null
        }
        // Deletions are watched only for search sessions that already know a request or reply id,
        // matching what `onMessagesDeleted` can report.
        val deleting = sessions.values.any {
            it.phase == SearchPhase.SEARCH_QUERY && (it.requestLocalMessageId != null || it.replyMessageId != null)
        }
        toggleObserver(center, NotificationCenter.didReceiveNewMessages, waiting, newMessagesEnabled) { newMessagesEnabled = it }
        toggleObserver(center, NotificationCenter.messageReceivedByServer, waiting, serverAckEnabled) { serverAckEnabled = it }
        toggleObserver(center, NotificationCenter.replaceMessagesObjects, replacing, replaceEnabled) { replaceEnabled = it }
        toggleObserver(center, NotificationCenter.messagesDeleted, deleting, deletedEnabled) { deletedEnabled = it }
    }

    private fun toggleObserver(
        center: NotificationCenter,
        id: Int,
        shouldListen: Boolean,
        isListening: Boolean,
        update: (Boolean) -> Unit
    ) {
        checkThread()
        // The flag mirrors the current subscription, so `addObserver` and `removeObserver` run
        // only on a change and never twice for the same event.
        if (shouldListen == isListening) {
            return
        }
        if (shouldListen) {
            center.addObserver(this, id)
        } else {
            center.removeObserver(this, id)
        }
        update(shouldListen)
    }

    private fun checkThread() {
    }

    /**
     * `SupervisorJob` keeps one failed expiry or handshake coroutine from cancelling the others in
     * the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    /**
     * Keyed by session id, so a session id holds at most one pending request.
     */
    private val sessions = LinkedHashMap<String, SearchPendingRequest>()
    /**
     * Keys have the form "dialogId:topicId" and map to the highest message id marked read there.
     */
    private val readMarks = LinkedHashMap<String, Int>()
    /**
     * These four flags record which notifications are currently subscribed and are changed only by
     * `toggleObserver`.
     */
    private var newMessagesEnabled = false
    private var serverAckEnabled = false
    private var replaceEnabled = false
    private var deletedEnabled = false
    private var nextId = 1L

    companion object
}
