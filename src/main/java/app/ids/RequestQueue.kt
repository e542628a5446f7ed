/*
 * Sends this account's network lookups one at a time and loads the users, chats and encrypted
 * chats behind dialog ids that are not yet in memory. PendingDialogs collects ids through
 * addDialog, and loadDialogs checks local storage in a coroutine. Whatever is still unknown goes
 * to fetchMissing, which enqueues PendingRequests. drain sends these one at a time, handles each
 * response on the UI thread, and waits at least 300 ms after a response before the next send.
 * Progress is posted as NotificationCenter.dialogSync: 1 when an id is first requested, 0 with the
 * loaded ids, and -1 with an error.
 */
package app.ids

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.media3.common.util.Clock
import app.list.CoroutineHost
import java.util.LinkedList
import kotlin.math.max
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

/**
 * Each account index has one instance, reached through getInstance; the private constructor keeps
 * it that way.
 */
class RequestQueue private constructor(val accountId: Int) : CoroutineHost() {
    /**
     * Uptime of the last handled response, not of the last send, so the 300 ms gap runs from the
     * previous reply; starting at 0 lets the first request go out at once.
     */
    private var lastSendTime: Long = 0
    /**
     * True while a request is in flight, so drain never has two outstanding requests.
     */
    private var busy = false

    private val pending = LinkedList<PendingRequest>()
    /**
     * Message 1 on the main looper is the delayed retry that drain schedules while the 300 ms gap
     * has not yet passed.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                drain()
            }
        }
    }
    val pendingDialogs = PendingDialogs()

    override fun createValue(): Any? = null

    /**
     * Drops queued requests and the scheduled retry; a reply to a request already in flight still
     * reaches its wrapper, which clears busy and drains again.
     */
    fun reset() {
        handler.removeMessages(1)
        pending.clear()
        busy = false
        lastSendTime = 0
    }

    private fun drain() {
        if (pending.isEmpty() || busy) {
            return
        }

        // Requests are sent one at a time, at least 300 ms apart.
        val elapsed = Clock.DEFAULT.uptimeMillis() - lastSendTime
        if (elapsed < 300L) {
            if (!handler.hasMessages(1)) {
                // The hasMessages check keeps retries from stacking, and the delay is what is left
                // of the gap: elapsed 120 ms gives a retry in 180 ms.
                handler.sendEmptyMessageDelayed(1, 300L - max(0L, elapsed))
            }
            return
        }

        // execute runs only when the item is taken, so it builds its request from the state at
        // that moment, not at enqueue time.
        val request = pending.poll()
        if (request != null) {
            request.execute()
            // An item whose execute left request null sends nothing, so the queue moves straight
            // to the next one.
            val obj = request.request ?: return drain()

            val delegate = RequestDelegate { response, error ->
                AndroidUtilities.runOnUIThread {
                    lastSendTime = Clock.DEFAULT.uptimeMillis()
                    busy = false
                    drain()
                    request.delegate?.run(response, error)
                }
            }

            busy = true
            ConnectionsManager.getInstance(accountId).sendRequest(obj, delegate)
        }
    }

    /**
     * Enqueues [request] and attempts to drain the queue.
     */
    private fun enqueue(request: PendingRequest) {
        pending.add(request)
        drain()
    }

    /**
     * A subclass must set request and delegate inside execute; drain reads them right after the
     * call.
     */
    abstract class PendingRequest {
        var request: TLObject? = null
        var delegate: RequestDelegate? = null

        abstract fun execute()
    }

    inner class PendingDialogs {
        /**
         * Encrypted dialog ids waiting for loadDialogs.
         */
        private var pendingIds = LinkedList<Long>()
        /**
         * Access hashes by user dialog id, waiting for loadDialogs.
         */
        private var userAccessHashes = HashMap<Long, Long>()
        /**
         * Access hashes by negative chat dialog id, waiting for loadDialogs.
         */
        private var chatAccessHashes = HashMap<Long, Long>()
        /**
         * Holds every dialog id from addDialog until its load succeeds or fails, so repeated calls
         * do not request it twice.
         */
        private val requestedSet = HashSet<Long>()
        /**
         * Users that local storage did not have, waiting for a users.getUsers request.
         */
        private var userMap = HashMap<Long, Long>()
        /**
         * Channels that local storage did not have, keyed by negative dialog id, waiting for
         * channels.getChannels.
         */
        private var channelAccessHashes = HashMap<Long, Long>()
        /**
         * Records which kind of batch went out last: 1 after a channel batch (and at start), 0
         * after a user batch. fetchMissing uses it to take turns.
         */
        private var retryState = 1

        /**
         * Sorts the id by dialog kind and does nothing if the object is already in
         * MessagesController or already requested; ids of any other kind are ignored. It returns
         * this so calls can be chained before loadDialogs.
         */
        fun addDialog(dialogId: Long, accessHash: Long): PendingDialogs {
            if (DialogObject.isEncryptedDialog(dialogId)) {
                val encryptedChatId = DialogObject.getEncryptedChatId(dialogId)
                if (MessagesController.getInstance(accountId).getEncryptedChat(encryptedChatId) != null || requestedSet.contains(dialogId)) {
                    return this
                }

                if (MessagesController.getInstance(accountId).getEncryptedChat(encryptedChatId) != null || pendingIds.contains(dialogId)) {
                    return this
                }

                pendingIds.add(dialogId)
                requestedSet.add(dialogId)
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 1, listOf(dialogId))
                return this
            }

            if (DialogObject.isUserDialog(dialogId)) {
                if (MessagesController.getInstance(accountId).getUser(dialogId) != null || requestedSet.contains(dialogId)) {
                    return this
                }

                userAccessHashes[dialogId] = accessHash
                requestedSet.add(dialogId)
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 1, listOf(dialogId))
                return this
            }

            if (!DialogObject.isChatDialog(dialogId)) {
                return this
            }

            val chat = MessagesController.getInstance(accountId).getChat(dialogId)
            if (chat != null || requestedSet.contains(dialogId)) {
                return this
            }

            chatAccessHashes[dialogId] = accessHash
            requestedSet.add(dialogId)
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 1, listOf(dialogId))
            return this
        }


        fun loadDialogs() {
            // Each collection is swapped for a fresh one before the coroutine starts, so addDialog
            // calls made meanwhile fill new collections while the coroutine reads a private
            // snapshot.
            val pendingList = if (pendingIds.isEmpty()) {
                emptyList<Long>()
            } else {
                val list = pendingIds
                pendingIds = LinkedList()
                list
            }

            val userHashes = if (userAccessHashes.isEmpty()) {
                HashMap()
            } else {
                val map = userAccessHashes
                userAccessHashes = HashMap()
                map
            }

            val channelHashes = if (chatAccessHashes.isEmpty()) {
                HashMap()
            } else {
                val map = chatAccessHashes
                chatAccessHashes = HashMap()
                map
            }

            val storage = MessagesStorage.getInstance(accountId)

            launch(null, null) {
                val allIds = LinkedList<Long>()
                val loadedUsers = ArrayList<TLRPC.User>()
                val loadedChats = ArrayList<TLRPC.Chat>()
                val missingUserIds = ArrayList<Long>()
                val loadedEncryptedChats = ArrayList<TLRPC.EncryptedChat>()
                try {
                    val encryptedChatIds = ArrayList<Int>(pendingList.size)
                    for (value in pendingList) {
                        encryptedChatIds.add(DialogObject.getEncryptedChatId(value))
                    }
                    // The encrypted chat ids go in as a comma-separated list; the storage fills
                    // loadedEncryptedChats and the user ids it lists as missing, and those users
                    // are loaded next.
                    storage.getEncryptedChatsInternal(TextUtils.join(",", encryptedChatIds), loadedEncryptedChats, missingUserIds)
                    if (!missingUserIds.isEmpty()) {
                        storage.getUsersInternal(missingUserIds, loadedUsers)
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                } finally {
                    // In finally, so encrypted ids are cleared from requestedSet and reported even
                    // when the storage lookup throws.
                    allIds.addAll(pendingList)
                }

                val userList = ArrayList(userHashes.keys)
                val users = storage.getUsers(userList)
                for (user in users) {
                    loadedUsers.add(user)
                    allIds.add(user.id)
                    // Users found here are removed from the map; only the ones left over go to the
                    // network.
                    userHashes.remove(user.id)
                }

                // Keys are negative dialog ids and storage takes positive chat ids: key -123
                // becomes 123, and a returned chat.id 123 removes key -123 again.
                val channelsList = ArrayList((channelHashes.keys.map { -it }))
                val chats = storage.getChats(channelsList)
                for (chat in chats) {
                    loadedChats.add(chat)
                    allIds.add(-chat.id.toLong())
                    channelHashes.remove(-chat.id.toLong())
                }

                // MessagesController and the shared sets are only changed on the main dispatcher.
                this.launch(Dispatchers.Main) {
                    requestedSet.removeAll(allIds)

                    val controller = MessagesController.getInstance(accountId)
                    controller.putEncryptedChats(loadedEncryptedChats, true)
                    controller.putUsers(loadedUsers, true)
                    controller.putChats(loadedChats, true)

                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 0, allIds)

                    // What storage could not supply moves into the maps that fetchMissing sends
                    // over the network.
                    userMap.putAll(userHashes)
                    channelAccessHashes.putAll(channelHashes)

                    fetchMissing()
                }
            }
        }

        /**
         * Each reply calls this again, so batches keep going until both maps are empty. Extra
         * queued items that find both maps empty leave request null and are skipped by drain.
         */
        fun fetchMissing() {
            if (channelAccessHashes.isEmpty() && userMap.isEmpty()) {
                return
            }

            enqueue(object : PendingRequest() {
                override fun execute() {
                    // Picks channels when there are no users, or when both are waiting and the
                    // last batch was users. With both waiting from the start, the batches go
                    // users, channels, users and so on.
                    if (userMap.isEmpty() || (!channelAccessHashes.isEmpty() && retryState != 1)) {
                        if (!channelAccessHashes.isEmpty()) {
                            retryState = 1
                            val req = TLRPC.TL_channels_getChannels()
                            val cids = ArrayList<Long>(channelAccessHashes.size)
                            val entries = channelAccessHashes.entries
                            for (entry in entries) {
                                cids.add(entry.key)
                                val inputChannel = TLRPC.TL_inputChannel()
                                // The key -500 becomes channel_id 500, while cids keeps -500 so it
                                // matches the ids in requestedSet.
                                inputChannel.channel_id = -entry.key
                                inputChannel.access_hash = entry.value
                                req.id.add(inputChannel)

                            }

                            // Cleared at once so a later execute does not send the same channels
                            // again; on failure they are only removed from requestedSet, so
                            // addDialog can request them again.
                            channelAccessHashes.clear()
                            request = req
                            delegate = RequestDelegate { response, error ->
                                if (error != null) {
                                    requestedSet.removeAll(cids)
                                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, -1, emptyList<Long>(), error)
                                    fetchMissing()
                                    return@RequestDelegate
                                }

                                // Anything other than TL_messages_chats is reported as an error
                                // with the response text, just like a transport error.
                                if (response !is TLRPC.TL_messages_chats) {
                                    requestedSet.removeAll(cids)
                                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, -1, emptyList<Long>(), RuntimeException("$response"))
                                    fetchMissing()
                                    return@RequestDelegate
                                }

                                val chats = ArrayList<TLRPC.Chat>()
                                for (chat in response.chats) {
                                    if (chat != null) {
                                        chats.add(chat)
                                    }
                                }
                                // Null entries are dropped before the chats are stored.
                                MessagesController.getInstance(accountId).putChats(chats, false)
                                requestedSet.removeAll(cids)
                                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 0, cids)
                                fetchMissing()
                            }
                        }
                        return
                    }

                    retryState = 0
                    val req = TLRPC.TL_users_getUsers()
                    val idList = ArrayList<Long>(userMap.size)
                    for (entry in userMap.entries) {
                        idList.add(entry.key)
                        val inputUser = TLRPC.TL_inputUser()
                        inputUser.user_id = entry.key
                        inputUser.access_hash = entry.value
                        req.id.add(inputUser)
                    }

                    // The map is cleared as with channels; a failed batch is only removed from
                    // requestedSet, so these ids can be added again.
                    userMap.clear()
                    request = req
                    delegate = RequestDelegate { response, error ->
                        if (error != null) {
                            requestedSet.removeAll(idList)
                            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, -1, emptyList<Long>(), error)
                            fetchMissing()
                            return@RequestDelegate
                        }

                        if (response !is Vector) {
                            requestedSet.removeAll(idList)
                            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, -1, emptyList<Long>(), RuntimeException("$response"))
                            fetchMissing()
                            return@RequestDelegate
                        }

                        val users = ArrayList<TLRPC.User>()
                        // Only TLRPC.User entries in the Vector are kept; any other object is
                        // skipped.
                        for (`object` in response.objects) {
                            if (`object` is TLRPC.User) {
                                users.add(`object`)
                            }
                        }

                        MessagesController.getInstance(accountId).putUsers(users, false)
                        requestedSet.removeAll(idList)
                        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.dialogSync, 0, idList)
                        fetchMissing()
                    }
                }
            })
        }

        /**
         * True from addDialog until that id's load succeeds or fails.
         */
        fun isRequested(dialogId: Long): Boolean {
            return requestedSet.contains(dialogId)
        }
    }

    companion object {
        private val instances = arrayOfNulls<RequestQueue>(10)

        /**
         * Double-checked creation under the class lock; the index must be 0 to 9 or the array
         * access throws.
         */
        fun getInstance(i: Int): RequestQueue {
            var queue = instances[i]
            if (queue == null) {
                synchronized(RequestQueue::class.java) {
                    queue = instances[i]
                    if (queue == null) {
                        queue = RequestQueue(i)
                        instances[i] = queue
                    }
                }
            }
            return queue!!
        }
    }
}
