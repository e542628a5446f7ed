/*
 * Keeps per-message and per-group filter hit masks for chat messages and runs filter requests one
 * at a time, with batches evaluated on a worker dispatcher. Entry points build FilterRequests.
 * enqueueRequest numbers each request and holds its messages, then startNextRequest runs the head
 * of the queue in a coroutine. processRequest snapshots candidates on the main thread, sends them
 * to shieldService.evaluateBatch, writes the masks back and calls maybeCommit. Removals and key
 * blocks are kept in pendingDeletes, activeKeys, keyExpiry and messageExpiry, which isSettled
 * checks against a request's sequence. The public methods throw unless called on the main looper's
 * thread.
 */
package app.messagefilter

import android.os.Looper
import app.filtertext.FilterTextExtractor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessageObject
import org.telegram.messenger.UserConfig
import java.util.ArrayDeque
import java.util.IdentityHashMap
import java.util.TreeMap
import java.util.WeakHashMap
import java.util.function.BooleanSupplier
import java.util.function.Function
import java.util.function.Predicate
import kotlin.coroutines.coroutineContext

/**
 * Keeps the filter masks of one chat's messages and runs filter requests one at a time on the main thread.
 */
class ChatFilterSession(
    private val accountId: Int,
    private val shieldService: MessageShieldService,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Passes the same dispatchers as the primary constructor's defaults, so callers need only the
     * account id and the service.
     */
    constructor(accountId: Int, shieldService: MessageShieldService) : this(
        accountId,
        shieldService,
        Dispatchers.Main.immediate,
        Dispatchers.Default
    )

    /**
     * Identifies a message by value, so separate MessageObject instances for the same dialog and
     * id share one key.
     */
    private data class MessageKey(val dialogId: Long, val messageId: Int)

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope. Every request
     * runs on mainDispatcher except inside withContext.
     */
    private val scope = CoroutineScope(SupervisorJob() + mainDispatcher)

    /**
     * FIFO queue. Requests start in the order they were numbered.
     */
    private val pendingRequests = ArrayDeque<FilterRequest>()
    /**
     * Group id to the counter of its members' hit masks. Messages without a group id have no entry
     * here.
     */
    private val messagesByGroup = HashMap<Long, MaskCounter>()
    /**
     * Identity map, so two equal-looking MessageObject instances are tracked separately. A message
     * is in at most one group at a time.
     */
    private val groupIdByMessage = IdentityHashMap<MessageObject, Long>()
    /**
     * Messages marked removed that are still tracked. Weak keys let collected messages drop out on
     * their own.
     */
    private val pendingDeletes = WeakHashMap<MessageObject, Boolean>()

    /**
     * The request whose coroutine is running. filterVisibleMessages reads its sequence.
     */
    private var currentRequest: FilterRequest? = null
    /**
     * Non-null while a request coroutine is live, which keeps startNextRequest from starting a
     * second one.
     */
    private var currentJob: Job? = null
    /**
     * Bumped by clear and shutdown. Requests capture it, and a mismatch makes them stale.
     */
    private var generation: Long = 0
    /**
     * Sequence of the most recently queued request. Neither clear nor shutdown resets it.
     */
    private var nextSequence: Long = 0
    /**
     * Highest sequence whose request has finished, been cancelled or been dropped as stale.
     * pruneExpired uses it.
     */
    private var processedSequence: Long = 0
    private var shutdown = false

    // Keys of removed messages; keyExpiry and messageExpiry hold the request sequence up to which they stay blocked.
    private val activeKeys = HashSet<MessageKey>()
    /**
     * An entry stays until pruneExpired sees processedSequence reach it. updateKeyExpiry only
     * raises it.
     */
    private val keyExpiry = HashMap<MessageKey, Long>()
    /**
     * Per-instance counterpart of keyExpiry, written by activateKey for each instance tracked
     * under the key.
     */
    private val messageExpiry = IdentityHashMap<MessageObject, Long>()
    /**
     * The key each tracked instance was last registered under, used to move it when its dialog or
     * id changes.
     */
    private val messageKeys = IdentityHashMap<MessageObject, MessageKey>()
    /**
     * Dialog id to message id to the instances tracked under that key. A TreeMap lets
     * releaseDialogUpTo take an id range.
     */
    private val dialogKeys = HashMap<Long, TreeMap<Int, IdentityHashMap<MessageObject, Boolean>>>()
    /**
     * Requests that are queued or running and hold each message. releaseMessage keeps a message's
     * state while this map has any.
     */
    private val messageRequests = IdentityHashMap<MessageObject, IdentityHashMap<FilterRequest, Boolean>>()

    /**
     * Counts how many members of one group carry each hit bit, so the group's mask is the union of
     * its members' masks. Example: put(a, 5) and put(b, 4) give counts [1,0,2] and mask 5. put(a,
     * 4) then gives [0,0,3] and mask 4.
     */
    private class MaskCounter {
        // Holds each member's last hit mask.
        private val countsByMessage = IdentityHashMap<MessageObject, Int>()
        private val maskCounts = IntArray(3)

        val messagesByIdentity: IdentityHashMap<MessageObject, Int>
            get() = countsByMessage

        // Subtracts the replaced mask before adding the new one, so re-putting a member never
        // double counts it.
        fun put(message: MessageObject, mask: Int) {
            countsByMessage.put(message, mask)?.let { previousMask ->
                adjust(previousMask, -1)
            }
            adjust(mask, 1)
        }

        // A message that is not a member leaves the counts unchanged.
        fun remove(message: MessageObject) {
            countsByMessage.remove(message)?.let { previousMask ->
                adjust(previousMask, -1)
            }
        }

        // Sets a bit when at least one member still has it. An empty group yields 0.
        fun getHitMask(): Int {
            var hitMask = 0
            if (maskCounts[0] > 0) hitMask = hitMask or 1
            if (maskCounts[1] > 0) hitMask = hitMask or 2
            if (maskCounts[2] > 0) hitMask = hitMask or 4
            return hitMask
        }

        // One counter per hit bit (1, 2, 4).
        private fun adjust(mask: Int, delta: Int) {
            // Bits above 4 are not counted, so they never appear in a group's hit mask.
            if (mask and 1 != 0) {
                maskCounts[0] += delta
            }
            if (mask and 2 != 0) {
                maskCounts[1] += delta
            }
            if (mask and 4 != 0) {
                maskCounts[2] += delta
            }
        }
    }

    /**
     * A thread with no Looper gets null here and also fails the check.
     */
    private fun checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("ChatMessageFilterSession must be accessed from Main")
        }
    }

    /**
     * Own means outgoing, sent by the current user, or a local message with a negative id that has
     * a non-zero send_state. A null message or owner is never own.
     */
    private fun isOwnMessage(message: MessageObject?, currentUserId: Long): Boolean {
        message ?: return false
        if (message.messageOwner == null) return false
        return message.isOut || message.senderId == currentUserId || (message.messageOwner.id < 0 && message.messageOwner.send_state != 0)
    }

    /**
     * A null or ownerless message is neither own nor foreign, so the request loops skip it either
     * way.
     */
    private fun isForeignMessage(message: MessageObject?, currentUserId: Long): Boolean {
        return message != null && message.messageOwner != null && !isOwnMessage(message, currentUserId)
    }

    /**
     * Works synchronously and queues nothing. Own messages lose both masks entirely. Other
     * messages lose only the flags bits, which stay cleared until a request evaluates them again.
     */
    fun filterMessages(
        messages: List<MessageObject>,
        flags: Int,
        groupedMessagesResolver: Function<MessageObject, MessageObject.GroupedMessages?>?
    ) {
        checkMainThread()
        val currentUserId = UserConfig.getInstance(accountId).clientUserId
        for (message in messages) {
            // A null resolver means no group is passed, so applyFilter falls back to the message's
            // own group id.
            val resolvedGroupedMessages = groupedMessagesResolver?.apply(message)
            if (isOwnMessage(message, currentUserId)) {
                resetAndApply(message, resolvedGroupedMessages)
                continue
            }
            applyMasks(message, flags, resolvedGroupedMessages)
        }
    }

    /**
     * With the default Long.MAX_VALUE sequence, an expiry window settles the message only if its
     * expiry equals that maximum. Deletion marks and activeKeys still apply.
     */
    private fun resetAndApply(
        message: MessageObject,
        resolvedGroupedMessages: MessageObject.GroupedMessages?,
        sequence: Long = Long.MAX_VALUE
    ) {
        message.lanmerexFilterEvaluatedMask = 0
        message.lanmerexFilterHitMask = 0
        applyFilter(message, resolvedGroupedMessages, true, sequence)
    }

    /** Clears the given mask bits of a message and re-applies its group. */
    private fun applyMasks(
        message: MessageObject,
        mask: Int,
        resolvedGroupedMessages: MessageObject.GroupedMessages?,
        sequence: Long = Long.MAX_VALUE
    ) {
        // Example: mask 2 gives keptMask ~2. An evaluated mask of 7 becomes 5, and a hit mask of 3
        // becomes 1.
        val keptMask = mask.inv()
        message.lanmerexFilterEvaluatedMask = message.lanmerexFilterEvaluatedMask and keptMask
        message.lanmerexFilterHitMask = keptMask and message.lanmerexFilterHitMask
        applyFilter(message, resolvedGroupedMessages, true, sequence)
    }

    /**
     * Merges the worker's masks only inside request.flags and keeps the other bits. Example: flags
     * 6, old evaluated 1 and result 7 give 7. Old hits 5 and result 2 give 3.
     */
    private fun applyEvaluation(request: FilterRequest, snapshot: FilterSnapshot, evaluatedMask: Int, hitMask: Int) {
        val message = snapshot.message
        val evaluated = message.lanmerexFilterEvaluatedMask
        val hits = message.lanmerexFilterHitMask
        message.lanmerexFilterEvaluatedMask = (evaluated and request.flags.inv()) or (evaluatedMask and request.flags)
        message.lanmerexFilterHitMask = (request.flags.inv() and hits) or (request.flags and hitMask)
        // The group is resolved again after the worker returns, because membership may have
        // changed during evaluation.
        val currentGroupedMessages = request.currentGroupResolver(message)
        val inMessageStream = request.isInMessageStream(message)
        // A stream message with no current group may not join a new group, so applyFilter detaches
        // it. An off-stream message falls back to the group map captured at submit time.
        val allowNewGroup = currentGroupedMessages != null || !inMessageStream
        applyFilter(
            message,
            if (currentGroupedMessages == null && !inMessageStream) request.groupResolver(message) else currentGroupedMessages,
            allowNewGroup,
            request.sequence
        )
    }

    /**
     * Settled messages leave their group. A null group means id 0, so the message is detached,
     * when new groups are not allowed or the message already has a group. Otherwise groupIdFor
     * decides, and the result may still be 0 when groupIdForUse is 0.
     */
    private fun applyFilter(
        message: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?,
        allowNewGroup: Boolean = true,
        sequence: Long = Long.MAX_VALUE
    ) {
        if (isSettled(message, sequence)) {
            groupIdByMessage[message]?.let { groupId ->
                removeFromGroup(groupId, message)
            }
            return
        }
        val groupId = if (groupedMessages == null && (!allowNewGroup || groupIdByMessage.containsKey(message))) {
            0L
        } else {
            groupIdFor(message, groupedMessages)
        }
        val previousGroupId = groupIdByMessage[message]
        // Leaves the old counter first, so the old group's mask stops counting this message.
        if (previousGroupId != null && previousGroupId != groupId) {
            removeFromGroup(previousGroupId, message)
        }
        // Id 0 means ungrouped. releaseMessage keeps the message's tracking only if a queued or
        // running request still holds it.
        if (groupId == 0L) {
            groupIdByMessage.remove(message)
            releaseMessage(message)
            return
        }
        groupIdByMessage[message] = groupId
        val masks = messagesByGroup.getOrPut(groupId) { MaskCounter() }
        // The message is registered under its key before joining, so a later activateKey can find
        // it and pull it out of the group.
        trackMessage(message)
        masks.put(message, message.lanmerexFilterHitMask)
    }

    /**
     * A GroupedMessages id of 0 counts as absent, and message.groupIdForUse is used instead.
     */
    private fun groupIdFor(message: MessageObject, groupedMessages: MessageObject.GroupedMessages?): Long {
        if (groupedMessages != null) {
            val groupId = groupedMessages.groupId
            if (groupId != 0L) {
                return groupId
            }
        }
        return message.groupIdForUse
    }

    /**
     * Applied at once, outside the queue, with new groups allowed and the default maximum
     * sequence. trackMessage also re-files the message if its dialog or id changed.
     */
    fun onMessageUpdated(
        message: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?
    ) {
        checkMainThread()
        if (!shutdown) {
            trackMessage(message)
            applyFilter(message, groupedMessages)
        }
    }

    fun onMessagesRemoved(removedMessages: Collection<MessageObject>) {
        onMessagesRemovedPublic(removedMessages)
    }

    private fun onMessagesRemovedPublic(removedMessages: Collection<MessageObject>) {
        checkMainThread()
        if (shutdown) return
        // Only the removed messages leave their groups and are settled for the queued and running
        // requests; other messages and the queued requests, with their commits, are kept.
        for (message in removedMessages) {
            // pendingDeletes has no sequence window, so while the mark stays, every request's
            // isSettled check treats the message as settled.
            markDeleted(message)
        }
    }

    fun onMessageDeleted(message: MessageObject) {
        checkMainThread()
        markDeleted(message)
    }

    /** Removes a message from its group, or releases its state when it has none. */
    fun detachMessage(message: MessageObject) {
        checkMainThread()
        if (shutdown) return
        // When the message has no group, its state is still kept if a request holds it.
        val groupId = groupIdByMessage[message]
        if (groupId != null) {
            removeFromGroup(groupId, message)
        } else {
            releaseMessage(message)
        }
    }

    /**
     * Lifts only the pendingDeletes mark and the activeKeys block. A keyExpiry or messageExpiry
     * window still settles the message for requests at or below its expiry, and so does
     * message.deleted.
     */
    fun onMessageRestored(message: MessageObject) {
        checkMainThread()
        if (shutdown) return
        pendingDeletes.remove(message)
        keyOf(message)?.let { key ->
            activeKeys.remove(key)
        }
    }

    /** Detaches a message from the given group if it is still assigned to it. */
    fun onMessageUnlinked(message: MessageObject, groupId: Long) {
        checkMainThread()
        if (!shutdown) {
            // A message with no group maps to null, which never equals groupId, so such messages
            // are left alone.
            if (groupIdByMessage[message] == groupId) {
                removeFromGroup(groupId, message)
            }
        }
    }

    /** Blocks the given messages and queues a delete request that runs the commit afterwards. */
    fun deleteAndCommit(
        messages: List<MessageObject>,
        commit: Runnable,
    ) {
        deleteMessages(messages, commit)
    }

    /**
     * The bumped generation makes a request paused in withContext stale when it resumes.
     * currentJob stays set until the cancelled coroutine's finally block runs, and until then
     * startNextRequest returns early. Unlike shutdown, the session keeps accepting requests.
     */
    fun clear() {
        checkMainThread()
        generation += 1L
        currentJob?.cancel()
        // Pending requests are released without running, so their commits never run.
        pendingRequests.forEach(::releaseRequest)
        pendingRequests.clear()
        currentRequest?.let(::releaseRequest)
        pendingDeletes.clear()
        activeKeys.clear()
        keyExpiry.clear()
        messageExpiry.clear()
        messageKeys.clear()
        dialogKeys.clear()
        messageRequests.clear()
        messagesByGroup.clear()
        groupIdByMessage.clear()
        currentRequest = null
    }

    /** Blocks every tracked message id of the dialog from 1 up to maxMessageId. */
    fun releaseDialogUpTo(dialogId: Long, maxMessageId: Int) {
        checkMainThread()
        val dialogTree = dialogKeys[dialogId] ?: return
        if (maxMessageId <= 0) {
            return
        }
        // Takes the inclusive range [1, maxMessageId] of tracked ids only. Example: ids {-3, 2, 5,
        // 9} and max 5 give 2 and 5.
        val messageIds = dialogTree.tailMap(1, true).headMap(maxMessageId, true).keys
        // Copied first, because activateKey can release instances and untrackKey then removes
        // entries from this same TreeMap.
        for (messageId in messageIds.toList()) {
            activateKey(dialogId, messageId)
        }
    }

    /**
     * Works even when no instance is tracked under the key. pruneExpired and releaseKeyIfUnused
     * later decide whether the activeKeys entry stays.
     */
    fun blockMessageKey(dialogId: Long, messageId: Int) {
        checkMainThread()
        activateKey(dialogId, messageId)
    }

    /**
     * Idempotent. Queued requests are dropped without releasing their messages. After
     * scope.cancel, enqueueRequest ignores new requests, so their commits never run.
     */
    fun shutdown() {
        checkMainThread()
        if (shutdown) {
            return
        }
        shutdown = true
        generation += 1L
        currentJob?.cancel()
        currentJob = null
        currentRequest = null
        pendingRequests.clear()
        pendingDeletes.clear()
        activeKeys.clear()
        keyExpiry.clear()
        messageExpiry.clear()
        messageKeys.clear()
        dialogKeys.clear()
        messageRequests.clear()
        messagesByGroup.clear()
        groupIdByMessage.clear()
        scope.cancel()
    }

    /**
     * A message in a group with a non-zero id reports the union of the group's hit masks. Any
     * other message reports its own hit mask.
     */
    fun getHitMask(
        message: MessageObject,
        groupedMessages: MessageObject.GroupedMessages?
    ): Int {
        checkMainThread()
        if (groupedMessages != null && groupedMessages.groupId != 0L) {
            return groupFlagsFor(groupedMessages).getHitMask()
        }
        return message.lanmerexFilterHitMask
    }

    /**
     * Builds a missing counter from groupedMessages.messages, skipping null, ownerless and settled
     * members, and moves each member out of any other group. An existing counter is returned
     * without rechecking its members, and an empty new one is stored and yields 0.
     */
    private fun groupFlagsFor(groupedMessages: MessageObject.GroupedMessages): MaskCounter {
        val groupId = groupedMessages.groupId
        messagesByGroup[groupId]?.let { return it }
        val masks = MaskCounter()
        messagesByGroup[groupId] = masks
        for (message in groupedMessages.messages) {
            if (message != null && message.messageOwner != null && !isSettled(message)) {
                val previousGroupId = groupIdByMessage[message]
                if (previousGroupId != null && previousGroupId != groupId) {
                    removeFromGroup(previousGroupId, message)
                }
                trackMessage(message)
                masks.put(message, message.lanmerexFilterHitMask)
                groupIdByMessage[message] = groupId
            }
        }
        return masks
    }

    /** Returns the messages that are not blocked for the running or next request. */
    fun filterVisibleMessages(messages: List<MessageObject?>): ArrayList<MessageObject> {
        checkMainThread()
        val visibleMessages = ArrayList<MessageObject>(messages.size)
        for (message in messages) {
            // Idle, the sequence is nextSequence + 1. Every expiry comes from nextSequence, so no
            // expiry window applies then. Example: expiry 4 and nextSequence 4 show the message
            // when idle but hide it while request 3 runs.
            val sequence = currentRequest?.sequence ?: (nextSequence + 1L)
            if (message != null && !isSettled(message, sequence)) {
                visibleMessages.add(message)
            }
        }
        return visibleMessages
    }

    /**
     * New requests carry sequence 0, so each one gets the next number. After shutdown the request
     * is dropped and its commit never runs.
     */
    private fun enqueueRequest(request: FilterRequest) {
        if (shutdown) {
            return
        }
        if (request.sequence == 0L) {
            nextSequence += 1L
            request.sequence = nextSequence
        }
        // Holding the messages here keeps groups and releases from dropping their tracking until
        // releaseRequest.
        trackRequestMessages(request)
        pendingRequests.addLast(request)
        startNextRequest()
    }

    /**
     * Only one request runs at a time. A later request starts only from the finished request's
     * finally block or from the next enqueue.
     */
    private fun startNextRequest() {
        checkMainThread()
        if (shutdown || currentJob != null) {
            return
        }
        if (pendingRequests.isEmpty()) {
            return
        }
        val request = pendingRequests.removeFirst()
        currentRequest = request
        // LAZY start lets currentJob be set before the coroutine can run. With
        // Dispatchers.Main.immediate on the main thread, a request with no suspension point
        // finishes inside job.start(). Its finally block must then clear currentJob after it was
        // set, or the queue would stall.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                processRequest(request)
            } catch (cancelledException: CancellationException) {
                // A cancelled request is released below without committing.
            } catch (error: Throwable) {
                // On failure, a still-current request clears its flag bits on the source messages,
                // not on the candidates, and may still commit.
                if (isRequestCurrent(request)) {
                    clearRequestMasks(request)
                    maybeCommit(request)
                }
            } finally {
                // Runs for finished, cancelled and stale requests alike. Each of them advances
                // processedSequence, so expiry windows for it can be pruned before the next
                // request starts.
                releaseRequest(request)
                processedSequence = maxOf(processedSequence, request.sequence)
                pruneExpired()
                if (currentRequest === request) {
                    currentRequest = null
                }
                currentJob = null
                startNextRequest()
            }
        }
        currentJob = job
        job.start()
    }

    private fun isRequestCurrent(request: FilterRequest): Boolean {
        // A bumped generation from clear makes every older request stale, even one already
        // mid-batch.
        return !shutdown && request.generation == generation && request.isCurrent() && request.isInputCurrent()
    }

    /**
     * A request commits at most once, guarded by completed. Example: source messages a and b both
     * removed and commit not deferred skips the commit. Empty source messages always commit.
     */
    private fun maybeCommit(request: FilterRequest) {
        if (!isRequestCurrent(request)) {
            return
        }
        if (request.completed) {
            return
        }
        // Unless the request always commits, skip the commit when every source message has been removed since.
        if (!request.isCommitDeferred && request.sourceMessages.isNotEmpty() &&
            request.sourceMessages.all { isSettled(it, request.sequence) }
        ) {
            return
        }
        request.completed = true
        request.commit()
    }

    /**
     * Uses the request's own sequence, so messages removed while it ran are skipped instead of
     * re-joined to a group.
     */
    private fun clearRequestMasks(request: FilterRequest) {
        for (message in request.sourceMessages) {
            applyMasks(message, request.flags, request.currentGroupResolver(message), request.sequence)
        }
    }

    private suspend fun processRequest(request: FilterRequest) {
        checkMainThread()
        // A request cancelled before it started throws here and is released without committing.
        coroutineContext.ensureActive()
        if (!isRequestCurrent(request)) {
            return
        }
        when (request.operation) {
            // A delete request evaluates nothing. Because the queue is serial, its commit runs
            // only after every earlier request has finished.
            FilterOperation.DELETE -> {
                maybeCommit(request)
                return
            }
            FilterOperation.RECOMPUTE, FilterOperation.ADD, FilterOperation.UPDATE -> {
                val filterSnapshot = request.filterSnapshot
                val selfUserId = filterSnapshot.selfUserId
                // isFullRecompute forces 0, so such a request only clears its flag bits and
                // commits. Otherwise, example: enabledMask 5 and flags 7 give active 5, inactive 2
                // and needsText true.
                val activeFlags = if (request.isFullRecompute) 0 else filterSnapshot.enabledMask and request.flags
                // Message text is only extracted when bit 2 or 4 is active.
                val needsText = (activeFlags and 6) != 0
                // Own source messages are reset on every request, whatever the flags.
                for (message in request.sourceMessages) {
                    if (isOwnMessage(message, selfUserId)) {
                        resetAndApply(message, request.currentGroupResolver(message), request.sequence)
                    }
                }
                if (activeFlags == 0) {
                    for (message in request.candidates) {
                        if (isForeignMessage(message, selfUserId) && !isSettled(message, request.sequence)) {
                            applyMasks(message, request.flags, request.currentGroupResolver(message), request.sequence)
                        }
                    }
                    maybeCommit(request)
                    return
                }
                // Requested bits that are disabled in the snapshot are cleared without evaluation.
                val inactiveFlags = request.flags and activeFlags.inv()
                if (inactiveFlags != 0) {
                    for (message in request.candidates) {
                        if (isForeignMessage(message, selfUserId) && !isSettled(message, request.sequence)) {
                            applyMasks(message, inactiveFlags, request.currentGroupResolver(message), request.sequence)
                        }
                    }
                }
                // Caches keywordScopeFor per dialog for this request only.
                val keywordScopes = HashMap<Long, Int>()
                var index = 0
                while (index < request.candidates.size) {
                    coroutineContext.ensureActive()
                    // Batches of 100. Cancellation is checked before each batch. Example: 250
                    // candidates give batches of 100, 100 and 50, and a batch can end up empty
                    // once skipped messages are dropped.
                    val end = Math.min(index + 100, request.candidates.size)
                    val batch = ArrayList<FilterSnapshot>(end - index)
                    while (index < end) {
                        val message = request.candidates[index]
                        if (isForeignMessage(message, selfUserId) && !isSettled(message, request.sequence)) {
                            var groupedMessages = request.currentGroupResolver(message)
                            // Uses the same off-stream fallback to the submit-time group map as
                            // applyEvaluation.
                            if (groupedMessages == null && !request.isInMessageStream(message)) {
                                groupedMessages = request.groupResolver(message)
                            }
                            val text = if (needsText) {
                                // Text is extracted on the main thread, before the batch leaves
                                // it.
                                FilterTextExtractor.extractText(accountId, message, groupedMessages, true)?.toString()
                            } else {
                                null
                            }
                            val senderId = message.senderId
                            val dialogId = message.dialogId
                            val keywordScope = keywordScopes.getOrPut(message.dialogId) {
                                shieldService.keywordScopeFor(message.dialogId)
                            }
                            batch.add(FilterSnapshot(message, senderId, dialogId, text, keywordScope, groupedMessages))
                        }
                        index++
                    }
                    if (batch.isNotEmpty()) {
                        // Parallel arrays indexed by batch position. The results are read back by
                        // the same position.
                        val texts = arrayOfNulls<String>(batch.size)
                        val senderIds = LongArray(batch.size)
                        val dialogIds = LongArray(batch.size)
                        val batchKeywordScopes = IntArray(batch.size)
                        batch.forEachIndexed { position, snapshot ->
                            texts[position] = snapshot.text
                            senderIds[position] = snapshot.senderId
                            dialogIds[position] = snapshot.dialogId
                            batchKeywordScopes[position] = snapshot.keywordScope
                        }
                        // The main thread is free while this runs, so deletions, clear or shutdown
                        // can change state before the coroutine resumes.
                        val result = withContext(workerDispatcher) {
                            shieldService.evaluateBatch(
                                texts,
                                senderIds,
                                dialogIds,
                                filterSnapshot,
                                request.flags,
                                batchKeywordScopes
                            )
                        }
                        // withContext resumes on mainDispatcher. If that is not the main thread,
                        // this throws into the request's error handler.
                        checkMainThread()
                        // A request that became stale during the worker call returns without
                        // writing masks or committing.
                        if (!isRequestCurrent(request)) {
                            return
                        }
                        for (position in 0 until batch.size) {
                            val snapshot = batch[position]
                            // Messages removed during the worker call must not be written back or
                            // re-grouped.
                            if (!isSettled(snapshot.message, request.sequence)) {
                                applyEvaluation(
                                    request,
                                    snapshot,
                                    result.evaluatedMasks[position],
                                    result.hitMasks[position]
                                )
                            }
                        }
                    }
                }
                maybeCommit(request)
            }
        }
    }

    /**
     * Unlike filterMessages, only own messages are touched here. Other messages keep their masks.
     */
    fun refilterMessages(
        messages: List<MessageObject>,
        groupedMessagesResolver: Function<MessageObject, MessageObject.GroupedMessages?>?
    ) {
        checkMainThread()
        val currentUserId = UserConfig.getInstance(accountId).clientUserId
        for (message in messages) if (isOwnMessage(message, currentUserId)) resetAndApply(
            message,
            groupedMessagesResolver?.apply(message)
        )
    }

    /**
     * Blocks the key at once, then queues a message-less delete request whose commit runs after
     * earlier requests. Its releaseKey lets releaseRequest drop the activeKeys entry once no
     * instance is tracked under the key.
     */
    fun addKeyAndRun(dialogId: Long, messageId: Int, commit: Runnable) {
        checkMainThread()
        activateKey(dialogId, messageId)
        enqueueRequest(
            FilterRequest(
                operation = FilterOperation.DELETE,
                sourceMessages = emptyList(),
                candidates = emptyList(),
                generation = generation,
                groupResolver = { null },
                currentGroupResolver = { null },
                isInMessageStream = { false },
                flags = 7,
                isFullRecompute = true,
                filterSnapshot = shieldService.currentFilterSnapshot(),
                isCurrent = { true },
                isInputCurrent = { true },
                isCommitDeferred = true,
                commit = { commit.run() },
                releaseKey = MessageKey(dialogId, messageId)
            )
        )
    }

    /**
     * The lists are copied, so later changes by the caller do not affect the request.
     * currentGroupResolver prefers the live resolver over the groups map, while groupResolver
     * always reads the map.
     */
    fun submitFilter(
        messages: List<MessageObject>,
        filterCandidates: List<MessageObject>,
        groups: Map<MessageObject, MessageObject.GroupedMessages?>,
        groupedMessagesResolver: Function<MessageObject, MessageObject.GroupedMessages?>?,
        allCachedResolver: Boolean,
        flags: Int,
        isCurrent: BooleanSupplier,
        isInputCurrent: BooleanSupplier,
        isInMessageStream: Predicate<MessageObject>,
        commit: Runnable,
        isCommitDeferred: Boolean
    ) {
        checkMainThread()
        val sourceMessages = messages.toList()
        val candidates = filterCandidates.toList()
        val currentGroupResolver: (MessageObject) -> MessageObject.GroupedMessages? =
            if (groupedMessagesResolver != null) ({ message -> groupedMessagesResolver.apply(message) })
            else ({ message -> groups[message] })
        // ADD and UPDATE follow the same path in processRequest.
        val op = if (containsStreamMessage(sourceMessages, isInMessageStream)) FilterOperation.UPDATE else FilterOperation.ADD
        enqueueRequest(
            FilterRequest(
                op,
                sourceMessages,
                candidates,
                this.generation,
                { message -> groups[message] },
                currentGroupResolver,
                { message -> isInMessageStream.test(message) },
                flags,
                false,
                shieldService.currentFilterSnapshot(),
                { isCurrent.asBoolean },
                { isInputCurrent.asBoolean },
                isCommitDeferred,
                { commit.run() }
            )
        )
    }

    private fun containsStreamMessage(messages: List<MessageObject>, isInMessageStream: Predicate<MessageObject>): Boolean {
        return messages.any { isInMessageStream.test(it) }
    }

    /** Queues a recompute of the candidate messages selected by candidatePredicate. */
    fun submitRecompute(
        flags: Int,
        isCommitDeferred: Boolean,
        messages: List<MessageObject>,
        candidatePredicate: Predicate<MessageObject>,
        groupResolver: Function<MessageObject, MessageObject.GroupedMessages?>,
        isCurrent: BooleanSupplier,
        isInputCurrent: BooleanSupplier,
        commit: Runnable
    ) {
        checkMainThread()
        val snapshot = messages.toList()
        // Candidates are chosen once, when the request is submitted.
        val targetMessages = snapshot.filter { candidatePredicate.test(it) }
        val resolver: (MessageObject) -> MessageObject.GroupedMessages? = { message -> groupResolver.apply(message) }
        // The caller's isCommitDeferred only selects isFullRecompute. The request itself always
        // commits, even when every source message is settled. With isInMessageStream always true,
        // a message without a resolved group is detached.
        enqueueRequest(
            FilterRequest(
                operation = FilterOperation.RECOMPUTE,
                sourceMessages = snapshot,
                candidates = targetMessages,
                generation = generation,
                groupResolver = resolver,
                currentGroupResolver = resolver,
                isInMessageStream = { true },
                flags = flags,
                isFullRecompute = !isCommitDeferred,
                filterSnapshot = shieldService.currentFilterSnapshot(),
                isCurrent = { isCurrent.asBoolean },
                isInputCurrent = { isInputCurrent.asBoolean },
                isCommitDeferred = true,
                commit = { commit.run() }
            )
        )
    }

    private fun deleteMessages(
        messages: List<MessageObject>,
        action: Runnable,
    ) {
        checkMainThread()
        // Block the messages before the delete request is queued.
        for (message in messages) {
            // keyOf is null only for a message without messageOwner. Every message is also marked
            // deleted by identity, so tracking it for the delete request keeps its key blocked.
            val key = keyOf(message)
            if (key != null) {
                activateKey(key.dialogId, key.messageId)
                markDeleted(message)
                continue
            }
            markDeleted(message)
        }
        // Holding the source messages keeps their tracking until the delete request is released.
        // The commit runs only after every request queued before it has finished.
        enqueueRequest(
            FilterRequest(
                operation = FilterOperation.DELETE,
                sourceMessages = messages.toList(),
                candidates = emptyList(),
                generation = generation,
                groupResolver = { null },
                currentGroupResolver = { null },
                isInMessageStream = { false },
                flags = 7,
                isFullRecompute = true,
                filterSnapshot = shieldService.currentFilterSnapshot(),
                isCurrent = { true },
                isInputCurrent = { true },
                isCommitDeferred = true,
                commit = { action.run() },
                releaseKey = null
            )
        )
    }

    /**
     * Example: target 2 with enabledMask 5 is idle once nothing is queued or running. With
     * enabledMask 7, or with target 0, the result is false.
     */
    fun isIdleFor(targetFlags: Int): Boolean {
        checkMainThread()
        return targetFlags != 0 &&
                currentJob == null &&
                pendingRequests.isEmpty() &&
                (targetFlags and shieldService.currentFilterSnapshot().enabledMask) == 0
    }

    /**
     * A null or ownerless message has no key, so only identity-based checks can settle it.
     */
    private fun keyOf(message: MessageObject?): MessageKey? {
        if (message != null && message.messageOwner != null) {
            return MessageKey(message.dialogId, message.id)
        }
        return null
    }

    /**
     * Only raises the expiry, so an earlier and longer block is never shortened.
     */
    private fun updateKeyExpiry(key: MessageKey, sequence: Long) {
        val existing = keyExpiry[key]
        if (existing == null || sequence > existing) {
            keyExpiry[key] = sequence
        }
    }

    /**
     * Blocked while sequence <= expiry. The default maximum sequence passes only an expiry equal
     * to Long.MAX_VALUE.
     */
    private fun isKeyBlocked(key: MessageKey, sequence: Long = Long.MAX_VALUE): Boolean {
        val expiry = keyExpiry[key]
        return expiry != null && sequence <= expiry
    }

    /**
     * Permanent marks are checked first, then the per-instance window, then the key. Example:
     * expiry 5 settles the message for request 5 but not request 6, unless the key is also in
     * activeKeys.
     */
    private fun isSettled(message: MessageObject?, sequence: Long = Long.MAX_VALUE): Boolean {
        if (message == null || message.deleted || pendingDeletes.containsKey(message)) {
            return true
        }
        val expiry = messageExpiry[message]
        if (expiry != null && sequence <= expiry) {
            return true
        }
        val key = keyOf(message) ?: return false
        return activeKeys.contains(key) || isKeyBlocked(key, sequence)
    }

    /**
     * The expiry is the latest queued sequence, so every request already queued or running treats
     * the key as blocked. Example: nextSequence 7 covers requests 6 and 7. Request 8 is blocked
     * only while the key stays in activeKeys.
     */
    private fun activateKey(dialogId: Long, messageId: Int) {
        val key = MessageKey(dialogId, messageId)
        updateKeyExpiry(key, nextSequence)
        activeKeys.add(key)
        val messages = dialogKeys[dialogId]?.get(messageId)?.keys?.toList() ?: emptyList()
        for (message in messages) {
            val groupId = groupIdByMessage[message]
            messageExpiry[message] = maxOf(messageExpiry[message] ?: Long.MIN_VALUE, nextSequence)
            if (groupId != null) {
                removeFromGroup(groupId, message)
            } else {
                releaseMessage(message)
            }
        }
        // When nothing is queued or running and nextSequence is not above processedSequence, the
        // new expiry is pruned at once. The key then stays in activeKeys only while some instance
        // is still tracked under it.
        if (currentJob == null && pendingRequests.isEmpty()) {
            pruneExpired()
        }
    }

    /**
     * Takes the message out of its group at once, so the group's mask no longer includes it.
     */
    private fun markDeleted(message: MessageObject) {
        pendingDeletes[message] = true
        groupIdByMessage[message]?.let { groupId ->
            removeFromGroup(groupId, message)
        }
    }

    /**
     * An expiry at or below processedSequence covers only finished requests. Dropping a key window
     * also drops its activeKeys entry once no instance is tracked under the key.
     */
    private fun pruneExpired() {
        if (keyExpiry.isNotEmpty()) {
            val keyIterator = keyExpiry.entries.iterator()
            while (keyIterator.hasNext()) {
                val entry = keyIterator.next()
                if (entry.value <= processedSequence) {
                    releaseKeyIfUnused(entry.key)
                    keyIterator.remove()
                }
            }
        }
        val messageIterator = messageExpiry.entries.iterator()
        while (messageIterator.hasNext()) {
            if (messageIterator.next().value <= processedSequence) {
                messageIterator.remove()
            }
        }
    }

    /**
     * Empty counters are deleted. groupIdByMessage is cleared only if it still points at this
     * group, so a message that has already moved keeps its new group.
     */
    private fun removeFromGroup(groupId: Long, message: MessageObject) {
        val masks = messagesByGroup[groupId]
        masks?.remove(message)
        if (masks != null && masks.messagesByIdentity.isEmpty()) {
            messagesByGroup.remove(groupId)
        }
        if (groupIdByMessage[message] == groupId) {
            groupIdByMessage.remove(message)
        }
        releaseMessage(message)
    }

    /**
     * Ownerless messages are not tracked. A message whose dialog or id changed is first removed
     * from its old key.
     */
    private fun trackMessage(message: MessageObject) {
        val key = keyOf(message) ?: return
        val previousKey = messageKeys[message]
        if (previousKey != null && previousKey != key) {
            untrackKey(message, previousKey)
        }
        messageKeys[message] = key
        val dialogTree = dialogKeys.getOrPut(key.dialogId) { TreeMap() }
        val trackedMessages = dialogTree.getOrPut(key.messageId) { IdentityHashMap() }
        trackedMessages[message] = true
        // Tracking a live instance lifts the activeKeys block, unless pendingDeletes holds this
        // instance or isKeyBlocked with its default sequence holds the key.
        if (!pendingDeletes.containsKey(message) && !isKeyBlocked(key)) {
            activeKeys.remove(key)
        }
    }

    /**
     * Empty inner maps are pruned, so dialogKeys holds only keys with tracked instances.
     */
    private fun untrackKey(message: MessageObject, key: MessageKey) {
        val dialogTree = dialogKeys[key.dialogId] ?: return
        val trackedMessages = dialogTree[key.messageId]
        trackedMessages?.remove(message)
        if (trackedMessages != null && trackedMessages.isEmpty()) {
            dialogTree.remove(key.messageId)
        }
        if (dialogTree.isEmpty()) {
            dialogKeys.remove(key.dialogId)
        }
    }

    /**
     * A message held by a request or a group keeps its key, its tracking and its pending-delete
     * mark. Otherwise all three are dropped here.
     */
    private fun releaseMessage(message: MessageObject) {
        if (messageRequests.containsKey(message) || groupIdByMessage.containsKey(message)) {
            return
        }
        val key = messageKeys.remove(message) ?: return
        untrackKey(message, key)
        pendingDeletes.remove(message)
        releaseKeyIfUnused(key)
    }

    /**
     * Leaves keyExpiry untouched, so a live window can still block the key for queued requests.
     */
    private fun releaseKeyIfUnused(key: MessageKey) {
        val trackedMessages = dialogKeys[key.dialogId]?.get(key.messageId)
        if (trackedMessages != null && trackedMessages.isNotEmpty()) {
            return
        }
        activeKeys.remove(key)
    }

    /**
     * Each message is held once per request, even when it is in both sourceMessages and
     * candidates.
     */
    private fun trackRequestMessages(request: FilterRequest) {
        val seen = IdentityHashMap<MessageObject, Boolean>()
        for (message in request.sourceMessages) {
            trackRequestMessage(request, message, seen)
        }
        for (message in request.candidates) {
            trackRequestMessage(request, message, seen)
        }
    }

    private fun trackRequestMessage(
        request: FilterRequest,
        message: MessageObject?,
        seen: IdentityHashMap<MessageObject, Boolean>
    ) {
        // put returns null only the first time a message is seen in this pass.
        if (message != null && seen.put(message, true) == null) {
            trackMessage(message)
            val requests = messageRequests.getOrPut(message) { IdentityHashMap() }
            requests[request] = true
        }
    }

    /**
     * Mirrors trackRequestMessages. A message is released only once no other request and no group
     * holds it.
     */
    private fun releaseRequest(request: FilterRequest) {
        val seen = IdentityHashMap<MessageObject, Boolean>()
        for (message in request.sourceMessages) {
            releaseRequestMessage(request, message, seen)
        }
        for (message in request.candidates) {
            releaseRequestMessage(request, message, seen)
        }
        request.releaseKey?.let(::releaseKeyIfUnused)
    }

    private fun releaseRequestMessage(
        request: FilterRequest,
        message: MessageObject?,
        seen: IdentityHashMap<MessageObject, Boolean>
    ) {
        if (message != null && seen.put(message, true) == null) {
            val requests = messageRequests[message]
            requests?.remove(request)
            if (requests != null && requests.isEmpty()) {
                messageRequests.remove(message)
            }
            releaseMessage(message)
        }
    }

    /**
     * Values captured on the main thread for one candidate, to be flattened into the batch arrays.
     */
    private data class FilterSnapshot(
        val message: MessageObject,
        val senderId: Long,
        val dialogId: Long,
        val text: String?,
        val keywordScope: Int,
        val group: MessageObject.GroupedMessages?
    )

    /**
     * ADD, UPDATE and RECOMPUTE take the same evaluation path. DELETE only commits.
     */
    private enum class FilterOperation {
        ADD,
        UPDATE,
        DELETE,
        RECOMPUTE
    }

    /**
     * groupResolver is the group source fixed at submit time, and currentGroupResolver is asked at
     * apply time. isCurrent and isInputCurrent let the caller mark the request stale.
     */
    private class FilterRequest(
        val operation: FilterOperation,
        val sourceMessages: List<MessageObject>,
        val candidates: List<MessageObject>,
        val generation: Long,
        val groupResolver: (MessageObject) -> MessageObject.GroupedMessages?,
        val currentGroupResolver: (MessageObject) -> MessageObject.GroupedMessages?,
        val isInMessageStream: (MessageObject) -> Boolean,
        val flags: Int,
        val isFullRecompute: Boolean,
        val filterSnapshot: ShieldFilterSnapshot,
        val isCurrent: () -> Boolean,
        val isInputCurrent: () -> Boolean,
        val isCommitDeferred: Boolean,
        val commit: () -> Unit,
        val releaseKey: MessageKey? = null
    ) {
        /**
         * 0 means not yet numbered, and enqueueRequest fills it in. completed keeps commit from
         * running twice.
         */
        var sequence: Long = 0
        var completed = false
    }

}
