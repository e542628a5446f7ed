/*
 * Resolves dialogs whose user, chat or encrypted chat is missing from the account's
 * MessagesController, and sends server requests one at a time with throttling.
 * PendingDialogs.addDialog records ids and posts dialogSync with 1. flush moves the batch into a
 * coroutine that reads MessagesStorage, then publishes the hits on the main thread with code 0.
 * Ids not found locally move into the failed maps, and fetchMissingEntities turns them into queued
 * Request objects. processQueue sends those requests at most one at a time and at least 300 ms
 * apart. Each response handler clears requestedIds and may queue the next batch.
 */
package app.dialogsync

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.users.AbstractCachedLoader
import com.google.android.exoplayer2.util.Clock
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.Vector

class DialogSyncQueue private constructor(val accountNum: Int) : AbstractCachedLoader() {
    override val defaultValue: Any? = null
    /**
     * True from sending a packet until its response arrives on the UI thread, so at most one
     * request is outstanding.
     */
    private var requestInFlight = false
    /**
     * Uptime in milliseconds of the last response, used for the 300 ms spacing; 0 after reset.
     */
    private var lastRequestTime = 0L
    private val pendingRequests = LinkedList<Request>()
    /**
     * Message 1 is the delayed wake-up that processQueue posts for itself when it has to wait for
     * the throttle window.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> processQueue()
            }
        }
    }
    val pendingDialogs = PendingDialogs()

    companion object Factory {
        // One lazily created queue per account index, with ten slots.
        private val instances = arrayOfNulls<DialogSyncQueue>(10)

        fun getInstance(currentAccount: Int): DialogSyncQueue {
            // Double-checked creation: the array is read again inside the lock so two threads
            // cannot both build an instance for the same account.
            var localInstance = instances[currentAccount]
            if (localInstance == null) {
                synchronized(DialogSyncQueue::class.java) {
                    localInstance = instances[currentAccount]
                    if (localInstance == null) {
                        instances[currentAccount] = DialogSyncQueue(currentAccount)
                        localInstance = instances[currentAccount]
                    }
                }
            }
            return localInstance!!
        }
    }

    /**
     * prepare is called only when the request is taken off the queue, so the packet and delegate
     * it builds reflect the state at send time, not at enqueue time.
     */
    abstract class Request {
        var request: TLObject? = null
        var delegate: RequestDelegate? = null

        /**
         * May leave request null; processQueue then skips this entry and moves to the next one.
         */
        abstract fun prepare()
    }

    inner class PendingDialogs {
        /**
         * Dialog id mapped to the peerId passed to addDialog, which fetchMissingEntities later
         * sends as the access hash.
         */
        private var pendingChats: HashMap<Long, Long> = HashMap()
        private var pendingUsers: HashMap<Long, Long> = HashMap()
        /**
         * Ids that storage could not supply, waiting for a server request.
         */
        private var failedUsers: HashMap<Long, Long> = HashMap()
        private var failedChats: HashMap<Long, Long> = HashMap()
        private var dialogIds = LinkedList<Long>()
        /**
         * 1 lets users go next and 0 lets channels go next, so the two kinds alternate while both
         * have entries.
         */
        private var fetchPhase = 1
        /**
         * Every id added but not yet resolved or failed; addDialog ignores ids already here, so
         * repeated calls do not queue duplicates.
         */
        private val requestedIds = HashSet<Long>()

        /**
         * Sorts the id into the encrypted, user or chat batch only if the controller does not
         * already hold it, and posts dialogSync code 1 for each new id. Returns this so calls can
         * be chained before flush.
         */
        fun addDialog(dialogId: Long, peerId: Long) : PendingDialogs {
            if (DialogObject.isEncryptedDialog(dialogId)) {
                val encryptedChatId = DialogObject.getEncryptedChatId(dialogId)
                val encryptedChat = MessagesController.getInstance(accountNum).getEncryptedChat(
                    encryptedChatId)
                if (encryptedChat == null &&
                    !requestedIds.contains(dialogId) &&
                    MessagesController.getInstance(accountNum).getEncryptedChat(encryptedChatId) == null &&
                    !dialogIds.contains(dialogId))
                {
                    dialogIds.add(dialogId)
                    requestedIds.add(dialogId)
                    NotificationCenter.getInstance(accountNum).postNotificationName(
                        NotificationCenter.dialogSync, 1, listOf(dialogId))
                }
            } else if (DialogObject.isUserDialog(dialogId)) {
                val user = MessagesController.getInstance(accountNum).getUser(dialogId)
                if (user == null && !requestedIds.contains(dialogId)) {
                    pendingUsers[dialogId] = peerId
                    requestedIds.add(dialogId)
                    NotificationCenter.getInstance(accountNum).postNotificationName(
                        NotificationCenter.dialogSync, 1, listOf(dialogId))
                }
            } else if (DialogObject.isChatDialog(dialogId)) {
                val chat = MessagesController.getInstance(accountNum).getChat(dialogId)
                if (chat == null && !requestedIds.contains(dialogId)) {
                    pendingChats[dialogId] = peerId
                    requestedIds.add(dialogId)
                    NotificationCenter.getInstance(accountNum).postNotificationName(
                        NotificationCenter.dialogSync, 1, listOf(dialogId))
                }
            }

            return this
        }

        /**
         * Each non-empty batch is swapped for a fresh collection before the coroutine starts, so
         * addDialog calls made meanwhile go into the next flush and not into the one being read.
         */
        fun flush() {
            val ids: List<Long> =
                if (dialogIds.isEmpty()) emptyList()
                else dialogIds.also { dialogIds = LinkedList<Long>() }
            val users =
                if (pendingUsers.isEmpty()) HashMap<Long, Long>()
                else pendingUsers.also { pendingUsers = HashMap<Long, Long>() }
            val chats =
                if (pendingChats.isEmpty()) HashMap<Long, Long>()
                else pendingChats.also { pendingChats = HashMap<Long, Long>() }
            val storage = MessagesStorage.getInstance(accountNum)
            launchCoroutine(null, null) {
                val ids2 = LinkedList<Long>()
                val users2 = ArrayList<TLRPC.User>()
                val chats2 = ArrayList<TLRPC.Chat>()
                val encryptedChats = ArrayList<TLRPC.EncryptedChat>()
                val usersToLoad = ArrayList<Long>()
                try {
                    // Encrypted dialog ids are turned into encrypted chat ids and joined with
                    // commas for the storage query.
                    val chatsToLoad = ArrayList<Int>(ids.size)
                    for (id in ids) {
                        chatsToLoad.add(DialogObject.getEncryptedChatId(id))
                    }
                    storage.getEncryptedChatsInternal(TextUtils.join(",", chatsToLoad), encryptedChats, usersToLoad);
                    if (usersToLoad.isNotEmpty()) {
                        storage.getUsersInternal(usersToLoad, users2);
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    // In the finally block, every encrypted id is reported as handled even if the
                    // storage read threw; encrypted ids never go on to a server request.
                    ids2.addAll(ids.toList())
                }
                val keys = ArrayList<Long?>(users.keys)
                // Users found in storage are removed from the batch, so only the misses remain in
                // users when it is copied into failedUsers.
                for (user in storage.getUsers(keys)) {
                    users2.add(user)
                    ids2.add(user.id)
                    users.remove(user.id)
                }
                // Chat dialog ids are negative; storage is keyed by the positive chat id
                for (chat in storage.getChats(ArrayList(chats.keys.map<Long, Long> { -it }))) {
                    chats2.add(chat)
                    ids2.add( -chat.id)
                    chats.remove(-chat.id)
                }
                // Publish the cached results on the main thread
                launch(Dispatchers.Main) {
                    // Runs on the main thread, where the failed maps, requestedIds and the network
                    // callbacks are also touched.
                    requestedIds.removeAll(ids2)
                    MessagesController.getInstance(accountNum).run {
                        putEncryptedChats(encryptedChats, true)
                        putUsers(users2, true)
                        putChats(chats2, true)
                    }

                    // Code 0 carries the ids resolved from storage.
                    NotificationCenter.getInstance(accountNum).postNotificationName(
                        NotificationCenter.dialogSync, 0, ids2
                    )

                    // Whatever was not found locally is fetched from the server
                    failedUsers.putAll(users)
                    failedChats.putAll(chats)

                    // Called after the failed maps are filled, so the server fetch covers exactly
                    // this flush's misses plus any earlier leftovers.
                    fetchMissingEntities()
                }
            }
        }

        fun fetchMissingEntities() {
            // Without this return an empty request would be queued, and processQueue would only
            // skip it.
            if (failedUsers.isEmpty() && failedChats.isEmpty()) return

            val queue = this@DialogSyncQueue
            queue.enqueue(object : Request() {
                override fun prepare() {
                    // Alternate between users and channels while both are pending
                    if (failedUsers.isNotEmpty() &&
                        (failedChats.isEmpty() || fetchPhase == 1)) {
                        fetchPhase = 0
                        val usersReq = TLRPC.TL_users_getUsers();
                        val ids = ArrayList<Long>(failedUsers.size)
                        for ((key, value) in failedUsers) {
                            ids.add(key)
                            val inputUser = TLRPC.TL_inputUser()
                            inputUser.user_id = key
                            inputUser.access_hash = value
                            usersReq.id.add(inputUser)
                        }
                        // Cleared when the request is built, so a later prepare cannot send the
                        // same ids twice. If both maps are empty by then, no packet is set and the
                        // entry is skipped.
                        failedUsers.clear()
                        request = usersReq
                        delegate = RequestDelegate { res, err ->
                            handleUsersResponse(this@PendingDialogs, ids, queue, res, err)
                        }
                    } else if (failedChats.isNotEmpty()) {
                        fetchPhase = 1
                        val chatsReq = TLRPC.TL_channels_getChannels();
                        val ids = ArrayList<Long>(failedUsers.size)
                        for ((key, value) in failedChats) {
                            ids.add(key)
                            val inputChannel = TLRPC.TL_inputChannel()
                            // Keys are negative dialog ids, so negating gives the positive channel
                            // id.
                            inputChannel.channel_id = -key
                            inputChannel.access_hash = value
                            chatsReq.id.add(inputChannel)
                        }
                        failedChats.clear()
                        request = chatsReq
                        delegate = RequestDelegate { res, err ->
                            handleChatsResponse(this@PendingDialogs, ids, queue, res, err)
                        }
                    }
                }
            })
        }

        fun isRequested(id: Long) : Boolean {
            return requestedIds.contains(id)
        }

        /**
         * Runs on the UI thread via processQueue's callback. Every branch drops idList from
         * requestedIds, so those ids can be added again later. Only the success branch continues
         * the chain; after a failure, remaining entries wait for the next call to
         * fetchMissingEntities.
         */
        private fun handleUsersResponse(
            pendingDialogs: PendingDialogs, idList: ArrayList<Long>,
            dialogSyncQueue: DialogSyncQueue, res: TLObject?, err: TLRPC.TL_error?) {
            if (err != null) {
                pendingDialogs.requestedIds.removeAll(idList)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, -1, emptyList<Long>(), err
                )
            } else if (res != null && res is Vector) {
                val users = ArrayList<TLRPC.User>()
                // Keeps only the User entries of the vector and ignores anything else it holds.
                for (user in res.objects) {
                    if (user is TLRPC.User) {
                        users.add(user)
                    }
                }
                val controller = MessagesController.getInstance(dialogSyncQueue.accountNum)
                controller.putUsers(users, false)
                pendingDialogs.requestedIds.removeAll(idList)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, 0, idList
                )
                pendingDialogs.fetchMissingEntities()
            } else {
                pendingDialogs.requestedIds.removeAll(idList)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, -1, emptyList<Long>(), RuntimeException(res.toString())
                )
            }
        }

        /**
         * Works like handleUsersResponse, but expects a chat list response and stores its non-null
         * chats.
         */
        private fun handleChatsResponse(
            pendingDialogs: PendingDialogs,
            ids: ArrayList<Long>, dialogSyncQueue: DialogSyncQueue,
            res: TLObject?,
            err: TLRPC.TL_error?
        ) {
            if (err != null) {
                pendingDialogs.requestedIds.removeAll(ids)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, -1, emptyList<Long>(), err
                )
            } else if (res != null && res is TLRPC.TL_messages_chats) {
                val chats = ArrayList<TLRPC.Chat>()
                for (chat in res.chats) {
                    if (chat != null) {
                        chats.add(chat)
                    }
                }
                val controller = MessagesController.getInstance(dialogSyncQueue.accountNum)
                controller.putChats(chats, false)
                pendingDialogs.requestedIds.removeAll(ids)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, 0, ids
                )
                pendingDialogs.fetchMissingEntities()
            } else {
                pendingDialogs.requestedIds.removeAll(ids)
                NotificationCenter.getInstance(dialogSyncQueue.accountNum).postNotificationName(
                    NotificationCenter.dialogSync, -1, emptyList<Long>(), RuntimeException(res.toString())
                )
            }
        }
    }


    private fun processQueue() {
        // Returns while a request is in flight; the response callback calls this again.
        if (pendingRequests.isEmpty() || requestInFlight) return
        val currentTime = Clock.DEFAULT.uptimeMillis()
        val timeSinceLastRequest = currentTime - lastRequestTime
        // At most one request every 300 ms
        if (timeSinceLastRequest < 300) {
            if (!handler.hasMessages(1)) {
                handler
                    .sendEmptyMessageDelayed(1, 300 - Math.max(0, timeSinceLastRequest))
            }
            return
        }
        val request = pendingRequests.poll() ?: return
        request.prepare()
        // When prepare produced no packet, the method recurses straight to the next queued entry
        // without waiting.
        val packet = request.request ?: return processQueue()

        requestInFlight = true
        ConnectionsManager.getInstance(accountNum).sendRequest(packet
        ) { response, error ->
            AndroidUtilities.runOnUIThread {
                // The spacing is measured from the response, not from the send.
                lastRequestTime = Clock.DEFAULT.uptimeMillis()

                requestInFlight = false
                // Runs before the delegate, and since lastRequestTime was just reset, it only
                // schedules the delayed wake-up. A request the delegate then enqueues will be sent
                // by that wake-up.
                processQueue()

                request.delegate?.run(response, error)
            }
        }
    }

    /**
     * Drops queued and scheduled work. A response still on its way will still clear
     * requestInFlight and run its delegate when it arrives.
     */
    fun reset() {
        handler.removeMessages(1)
        pendingRequests.clear()
        requestInFlight = false
        lastRequestTime = 0;
    }

    /**
     * Tries to send at once; if that is blocked by the throttle or an in-flight request, the entry
     * waits in the FIFO queue.
     */
    private fun enqueue(request: Request) {
        pendingRequests.add(request)
        processQueue()
    }
}
