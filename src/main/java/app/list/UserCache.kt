/*
 * Fetches Telegram users that the in-memory MessagesController cache lacks, with one weakly held
 * instance per account. loadUsers keeps only the missing ids. A background coroutine then reads
 * those ids from MessagesStorage and requests the rest from the server with users.getUsers.
 * Finally it puts every user it found into the controller and posts userDidLoad. handleResponse
 * fills the shared list from the network callback and releases the latch that the coroutine blocks
 * on.
 */
package app.list

import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.Vector

class UserCache private constructor(val accountId: Int) : CoroutineHost() {
    override fun createValue(): Any? {
        return null
    }

    fun loadUsers(userRefs: List<UserRef>) {
        // Keyed by id, so duplicate refs collapse into one entry; e.g. refs 1, 2, 2, 3 where 1 is
        // already in memory leave {2, 3}.
        val map = HashMap<Long, UserRef>()
        val messagesController = MessagesController.getInstance(accountId)
        userRefs.forEach { ref ->
            val user = messagesController.getUser(ref.supportStructureId)
            if (user == null) {
                map[ref.supportStructureId] = ref
            }
        }

        // Nothing is launched when every requested user is already in memory.
        if (map.isEmpty()) {
            return
        }

        // Captured before launching so the results are dropped if the account's logged-in user
        // changes in the meantime.
        val userId = UserConfig.getInstance(accountId).clientUserId
        // No listeners are passed, so a timeout or request error thrown below reaches only
        // onUnhandledError.
        launch(null, null) {
            val list = ArrayList<TLRPC.User>(map.size)
            val loadUserId = HashSet<Long>()

            val messagesStorage = MessagesStorage.getInstance(accountId)
            val localUsers = messagesStorage.getUsers(ArrayList(map.keys))
            for (localUser in localUsers) {
                list.add(localUser)
                // Removing storage hits leaves in map only the ids that must come from the server;
                // continuing the example, if storage has 2, only 3 is requested.
                map.remove(localUser.id)
                loadUserId.add(localUser.id)
            }

            if (map.isNotEmpty()) {
                val request = TLRPC.TL_users_getUsers()

                val requestUser = ArrayList<TLRPC.InputUser>()
                map.values.forEach { ref ->
                    val pointer = TLRPC.TL_inputUser()
                    pointer.user_id = ref.supportStructureId
                    // The server needs each user's access hash alongside the id, and it is taken
                    // from the ref's token.
                    pointer.access_hash = ref.supportStructureToken
                    requestUser.add(pointer)
                }

                request.id = requestUser

                val requestError = Ref.ObjectRef<Throwable?>()
                val latch = CountDownLatch(1)
                ConnectionsManager.getInstance(messagesController.currentAccount).sendRequest(request) { obj, err ->
                    handleResponse(requestError, list, latch, map, loadUserId, obj, err)
                }

                // Blocks the coroutine's worker thread until handleResponse counts down, waiting
                // at most five minutes.
                if (!latch.await(5L, TimeUnit.MINUTES)) {
                    throw RuntimeException("is time out")
                }

                val thrown = requestError.element
                if (thrown != null) {
                    throw thrown
                }
            }

            withContext(Dispatchers.IO) {
                if (UserConfig.getInstance(accountId).clientUserId == userId) {
                    // Locks the same list that the network callback filled under this monitor.
                    synchronized(list) {
                        messagesController.putUsers(list, false)
                        NotificationCenter.getInstance(accountId).postNotificationName(
                            NotificationCenter.userDidLoad,
                            HashSet(loadUserId)
                        )
                    }
                }
            }
        }
    }

    interface UserRef {
        val supportStructureId: Long

        val supportStructureToken: Long
    }

    companion object {
        private val instances = arrayOfNulls<WeakReference<UserCache>?>(10)

        private fun handleResponse(
            requestError: Ref.ObjectRef<Throwable?>,
            list: ArrayList<TLRPC.User>,
            latch: CountDownLatch,
            map: HashMap<Long, UserRef>, // loaded users are removed from it

            loadUserId: HashSet<Long>,
            obj: TLObject?,
            err: TLRPC.TL_error?
        ) {
            // Each branch records either users or an error, and the latch is released on every
            // path so the waiting coroutine resumes.
            if (err != null) {
                requestError.element = RuntimeException("error get user: ${err.code}")
            } else if (obj is Vector) {
                synchronized(list) {
                    obj.objects.forEach loop@{ raw ->
                        val user = raw as TLObject
                        // Entries in the vector that are not users are skipped.
                        if (user !is TLRPC.User) {
                            return@loop
                        }

                        list.add(user)
                        map.remove(user.id)
                        loadUserId.add(user.id)
                    }
                }
            } else {
                requestError.element = RuntimeException("user no error and no data")
            }

            latch.countDown()
        }

        @Synchronized
        fun getOrCreate(accountId: Int): UserCache {

            // A cleared or absent reference yields a new instance, which is stored back in that
            // account's slot.
            var userCache: UserCache? = instances[accountId]?.get()
            if (userCache == null) {
                userCache = instances[accountId]?.get()
                if (userCache == null) {
                    userCache = UserCache(accountId)
                    instances[accountId] = WeakReference(userCache)
                }
            }

            return userCache
        }
    }
}
