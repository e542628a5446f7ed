/*
 * Resolves a user by id and username through Telegram's contacts.resolveUsername request, then
 * uses that user to check chat membership or to give the bot admin rights in a chat. Each lookup
 * first takes the user MessagesController already holds and goes to the network only when that
 * user is missing or has a zero access_hash. getTLUser and isUserInChat block their caller on
 * CountDownLatch objects until callbacks answer, while the async variants report through
 * UserQueryCallback. When force is set, a resolved user is written back to MessagesController on
 * the UI thread.
 */
package app.nexus.botadmin

import android.text.TextUtils
import app.locale.CyvoRoManager
import kotlin.jvm.internal.Ref
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import java.util.concurrent.CountDownLatch

object TLUserChecker {

    /**
     * Called only from the UI-thread post in cacheUser.
     */
    private fun putUser(user: TLRPC.User, currentAccount: Int) {
        val users = ArrayList<TLRPC.User>()
        users.add(user)
        MessagesController.getInstance(currentAccount).putUsers(users, false)
    }

    // Blocks the calling thread until the username has been resolved.
    @Throws(InterruptedException::class)
    fun getTLUser(currentAccount: Int, toId: Long, botName: String, force: Boolean = true, errorListener: CyvoRoManager.ErrorListener? = null): TLRPC.User? {
        // A held user with a nonzero access_hash is returned without any request; a zero hash
        // sends the lookup on to resolution by name.
        MessagesController.getInstance(currentAccount).getUser(toId)?.let {
            if (it.access_hash != 0L) {
                return it
            }
        }

        // Without a username there is nothing to resolve, so null is returned even when toId is
        // known.
        if (TextUtils.isEmpty(botName)) {
            return null
        }

        val countDownLatch = CountDownLatch(1)
        // Ref.ObjectRef lets the request callback hand the found user back to the waiting thread.
        val res = Ref.ObjectRef<TLRPC.User>()

        val req = TLRPC.TL_contacts_resolveUsername()
        req.username = botName
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            try {
                // Errors go only to the optional listener; the method then returns null because
                // nothing was stored in res.
                error?.let {
                    errorListener?.onError(it.code, it.text)
                }
                response?.let { resolved ->
                    (resolved as TLRPC.TL_contacts_resolvedPeer).users?.forEach { user ->
                        if (user.id == toId) {
                            res.element = user
                            if (force) {
                                cacheUser(currentAccount, res.element)
                            }
                            return@sendRequest
                        }
                    }
                }

            } finally {
                // Counting down in finally releases the waiting caller even when the cast or the
                // listener throws.
                countDownLatch.countDown()
            }
        }
        countDownLatch.await()
        return res.element
    }

    fun getTLUserAsync(currentAccount: Int, toId: Long, botName: String, force: Boolean = true, callback: UserQueryCallback?) {
        MessagesController.getInstance(currentAccount).getUser(toId)?.let {
            if (it.access_hash != 0L) {
                callback?.onUserFound(it)
                FileLog.d("Nexus-TLUserChecker-----getTLUserAsync hit in MessagesController cache")
                return
            }
        }
        val req = TLRPC.TL_contacts_resolveUsername()
        req.username = botName
        // onUserFailed fires when the response is missing or holds no user with toId; its text is
        // the request error's text, or null when there was none.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            response?.let { res ->
                (res as TLRPC.TL_contacts_resolvedPeer).users?.forEach { user ->
                    if (user.id == toId) {
                        // The callback runs before the cache write is posted, so it cannot rely on
                        // MessagesController already holding this user.
                        callback?.onUserFound(user)
                        if (force) {
                            cacheUser(currentAccount, user)
                        }
                        FileLog.d("Nexus-TLUserChecker-----getTLUserAsync request success, find this user")
                        return@sendRequest
                    }
                }
            }

            FileLog.d("Nexus-TLUserChecker-----getTLUserAsync request fail, not find this user")
            callback?.onUserFailed(error?.text)
        }
    }

    private fun cacheUser(currentAccount: Int, user: TLRPC.User?) {
        try {
            if (user != null) {
                // putUsers is always run through this UI-thread post; a null user posts nothing.
                AndroidUtilities.runOnUIThread {
                    putUser(user, currentAccount)
                }
            }
        } catch (_: Throwable) {
        }
    }

    fun isUserInChat(currentAccount: Int, toId: Long, botName: String, chat: TLRPC.Chat): Boolean {
        val user = getTLUser(currentAccount, toId, botName)
        user?.let {
            val countDownLatch = CountDownLatch(1)
            val res = Ref.BooleanRef()
            // The rights and invite arguments of the callback are ignored; only the membership
            // flag is kept.
            MessagesController.getInstance(currentAccount).checkIsInChat(false, chat, user) { isMember, rights, invite ->
                FileLog.d("Nexus-TLUserChecker-----isUserInChat check user in group is : $isMember")
                res.element = isMember
                countDownLatch.countDown()
            }
            // This second wait means isUserInChat blocks through both the resolve and the
            // membership check.
            countDownLatch.await()
            return res.element
        }

        // A user that cannot be resolved counts as not being in the chat.
        return false
    }

    fun addBotAdmin(fragment: BaseFragment, currentAccount: Int, chatId: Long, callback: AdminResultListener?) {
        // Missing bot info falls back to id 0 and an empty name, which are passed on unchanged to
        // the lookup.
        val botUserId = CyvoRoManager.readBotInfo().botId ?: 0L
        val botUserName = CyvoRoManager.readBotInfo().botName ?: ""
        getTLUserAsync(currentAccount, botUserId, botUserName, true, object : UserQueryCallback {
            override fun onUserFound(user: TLRPC.User) {
                val newRights = TLRPC.TL_chatAdminRights()
                // The fresh rights object keeps its defaults apart from the eight flags set in
                // setAllAdminRights.
                setAllAdminRights(newRights)
                MessagesController.getInstance(currentAccount).setUserAdminRole(chatId, user, newRights, "", false, fragment, true, true, null, {
                    // Both outcomes of setUserAdminRole reach the listener through a UI-thread
                    // post; on failure the message is the error text, or the string null when
                    // error is null.
                    AndroidUtilities.runOnUIThread {
                        callback?.onAddBotAdminIntoChat(true, "")
                    }
                }) { error ->
                    FileLog.d("Nexus-TLUserChecker-----addBotAdminIntoGroup call setUserAdminRole failed : ${error?.text}")
                    AndroidUtilities.runOnUIThread {
                        callback?.onAddBotAdminIntoChat(false, "${error?.text}")
                    }
                    true
                }
            }

            override fun onUserFailed(error: String?) {
                FileLog.d("Nexus-TLUserChecker-----addBotAdminIntoGroup onGetFailed, Bot user is null")
                // Unlike the two outcomes above, this failure is not posted to the UI thread.
                callback?.onAddBotAdminIntoChat(false, "Bot user get failed")
            }
        })
    }

    fun checkMemberInChat(currentAccount: Int, targetId: Long, botName: String, chat: TLRPC.Chat, callback: MemberCheckCallback?) {
        getTLUserAsync(currentAccount, targetId, botName, true, object : UserQueryCallback {
            override fun onUserFound(user: TLRPC.User) {
                // Unlike isUserInChat this never blocks; a failed lookup yields false, just as a
                // non-member does.
                MessagesController.getInstance(currentAccount).checkIsInChat(false, chat, user) { isMember, _, _ ->
                    FileLog.d("Nexus-TLUserChecker-----isUserInChat check user in group is : $isMember")
                    callback?.onResult(isMember)
                }
            }

            override fun onUserFailed(error: String?) {
                callback?.onResult(false)
            }
        })
    }

    /**
     * Only these eight flags are turned on; every other field of the rights object keeps the value
     * it already had.
     */
    private fun setAllAdminRights(rights: TLRPC.TL_chatAdminRights) {
        rights.change_info = true
        rights.post_messages = true
        rights.edit_messages = true
        rights.delete_messages = true
        rights.ban_users = true
        rights.invite_users = true
        rights.pin_messages = true
        rights.add_admins = true
    }

    interface AdminResultListener {
        fun onAddBotAdminIntoChat(result: Boolean, msg: String)
    }

    fun interface MemberCheckCallback {
        fun onResult(isMember: Boolean)
    }

    interface UserQueryCallback {
        fun onUserFound(user: TLRPC.User)
        fun onUserFailed(error: String?)
    }
}
