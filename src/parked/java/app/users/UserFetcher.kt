/*
 * Loads the users that an account's MessagesController does not yet hold, first from
 * MessagesStorage and then with a single users.getUsers request carrying each remaining id and
 * access hash. Instances are shared per account through getInstance, which holds them only weakly,
 * so an unreferenced fetcher can be recreated. The work runs through the inherited launch and
 * waits on a latch for the network reply. It then switches to the main dispatcher to store the
 * users and post userDidLoad.
 */
package app.users

import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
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

class UserFetcher private constructor(val accountId: Int) : AbstractCachedLoader() {

    companion object {
        /**
         * There is one weak slot per account id, so getInstance accepts only ids 0 through 9; any
         * other id throws an index exception.
         */
        private val weakReferences = Array<WeakReference<UserFetcher>?>(10) { null }

        /**
         * Returns the live instance for the account. If the slot is empty or its referent was
         * collected, it creates a new instance and stores a weak reference to it.
         */
        fun getInstance(accountId: Int): UserFetcher {
            var instance = weakReferences[accountId]?.get()
            if (instance == null) {
                instance = weakReferences[accountId]?.get()
                if (instance == null) {
                    instance = UserFetcher(accountId)
                    weakReferences[accountId] = WeakReference<UserFetcher>(instance)
                }
            }
            return instance
        }
    }

    interface UserAccessRef {
        val supportStructureId: Long
        val supportStructureToken: Long
    }

    override fun getDefault(): Any? {
        return null
    }


    /**
     * Inputs that share an id keep only the last entry given. For example, with ids 1, 2 and 3,
     * where 1 is already in memory and 2 is in storage, only user 3 is sent to the server.
     */
    fun loadMissingUsers(inputs: List<UserAccessRef>) {
        val needFetch = hashMapOf<Long, UserAccessRef>()
        val controller = MessagesController.getInstance(accountId)

        inputs.forEach { participant ->
            if (controller.getUser(participant.supportStructureId) == null) {
                needFetch[participant.supportStructureId] = participant
            }
        }

        // Returns at once when every input is already known, so no background work starts.
        if (needFetch.isEmpty()) return

        // Captured so that the main-thread step can drop the results if the account's logged-in
        // user changed in the meantime.
        val clientUserHolder = UserConfig.getInstance(accountId).clientUserId
        launch(null, null) {
            val fetchedUsers = ArrayList<TLRPC.User>(needFetch.size)
            val nowLoaded = HashSet<Long>()
            var requestError: Throwable? = null
            val userIdList = ArrayList(needFetch.keys)
            // Users already in local storage need no network request
            MessagesStorage.getInstance(accountId).getUsers(userIdList).forEach {
                fetchedUsers.add(it)
                needFetch.remove(it.id)
                nowLoaded.add(it.id)
            }
            if (needFetch.isNotEmpty()) {
                val userRequest = TLRPC.TL_users_getUsers()
                // Builds one TL_inputUser per missing id, using its token as the access hash.
                userRequest.id = needFetch.values.fold(ArrayList()) { array, user ->
                    val inputUser = TLRPC.TL_inputUser()
                    inputUser.user_id = user.supportStructureId
                    inputUser.access_hash = user.supportStructureToken
                    array.add(inputUser)
                    array
                }
                val latch = CountDownLatch(1)
                // The callback records either the users it received, removing each id from
                // needFetch, or an error, and releases the latch in every branch.
                ConnectionsManager.getInstance(controller.currentAccount).sendRequest(userRequest) { response, error ->
                    if (error != null) {
                        requestError = java.lang.RuntimeException("error get user: ${error.code}")
                    } else if (response is Vector) {
                        synchronized(fetchedUsers) {
                            response.objects.fold(fetchedUsers) { array, user ->
                                if (user is TLRPC.User) {
                                    array.add(user)
                                    needFetch.remove(user.id)
                                    nowLoaded.add(user.id)
                                }
                                array
                            }
                        }
                    } else {
                        requestError = java.lang.RuntimeException("user no error and no data")
                    }
                    latch.countDown()
                }
                // Block until the request answers or times out
                val isGetComplete = latch.await(5L, TimeUnit.MINUTES)
                // A timeout or a recorded error ends the task by throwing, so no users are stored
                // and no notification is posted.
                if (!isGetComplete) {
                    throw java.lang.RuntimeException("is time out")
                }
                if (requestError != null) {
                    throw requestError!!
                }
            }

            withContext(Dispatchers.Main) {
                // Skip if the active account changed while loading
                if (UserConfig.getInstance(accountId).clientUserId == clientUserHolder) {
                    synchronized(fetchedUsers) {
                        // The notification carries a copy of the ids that were loaded from storage
                        // or the network.
                        controller.putUsers(fetchedUsers, false)
                        NotificationCenter.getInstance(accountId).postNotificationName(
                            NotificationCenter.userDidLoad,
                            HashSet(nowLoaded)
                        )
                    }
                }
            }
        }
    }
}
