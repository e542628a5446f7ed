/*
 * Pages backwards through one dialog's history through MessagesController.loadMessages, and gets
 * the replies as NotificationCenter events that are filtered by classGuid and account. The first
 * page comes from the server. Later pages come from cache until the cache returns a short or empty
 * page, then loading continues from the server below the last id. Messages are deduplicated by id
 * and collected up to the limit, and every page is reported through ResultCallback. reset starts
 * over with a new guid, and destroy removes the observers registered in init.
 */
package app.analyze

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import kotlin.math.max
import kotlin.math.min

class MessageHistoryLoader(private val accountNum: Int, private val dialogId: Long, private val pageLimit: Int, initialLimit: Int) : NotificationCenter.NotificationCenterDelegate {
    interface ResultCallback {
        fun onResult(messages: List<MessageObject>, canLoadMore: Boolean, limitReached: Boolean)

        fun onError(error: String?)
    }

    private val account = AccountInstance.getInstance(accountNum)
    private val messages: MutableList<MessageObject> = ArrayList<MessageObject>()
    private val loadedIds: MutableSet<Int?> = LinkedHashSet<Int?>()
    /**
     * Sent with every request and checked on every reply; regenerating it in reset makes replies
     * to older requests be ignored.
     */
    private var classGuid: Int = ConnectionsManager.generateClassGuid()
    /**
     * Upper id bound for the next request; MAX_VALUE while nothing has been collected.
     */
    private var lastMessageId = Int.Companion.MAX_VALUE
    /**
     * Oldest non-zero message date collected, passed with later requests; 0 means none yet.
     */
    private var minDate = 0

    var callback: ResultCallback? = null

    private var limit: Int = 0
    private var defaultLimit = 0
    private var loadedCount = 0
    private var loading = false
    private var pageSize = 0

    private var noMoreMessages = false
    private var limitReached = false
    private var reachedEnd = false
    /**
     * Set while a cache page is in flight, so an empty reply means switching to the server rather
     * than the end of history.
     */
    private var useRemoteFallback = false
    private var pendingRequests = 0

    init {
        defaultLimit = clampLimit(initialLimit)
        limit = defaultLimit
        // Observers are added at construction and stay until destroy removes them.
        account.getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad)
        account.getNotificationCenter().addObserver(this, NotificationCenter.loadingMessagesFailed)
    }

    /**
     * Takes effect only at the next reset, which copies it into limit.
     */
    fun setDefaultLimit(value: Int) {
        defaultLimit = clampLimit(value)
    }

    /**
     * Requests already sent are not cancelled, but the new classGuid makes their replies ignored.
     */
    fun reset() {
        loading = false
        noMoreMessages = false
        limitReached = false
        reachedEnd = false
        useRemoteFallback = false
        limit = defaultLimit
        loadedCount = 0
        lastMessageId = Int.Companion.MAX_VALUE
        minDate = 0
        messages.clear()
        loadedIds.clear()
        pendingRequests = 0
        classGuid = ConnectionsManager.generateClassGuid()
    }

    fun destroy() {
        account.getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad)
        account.getNotificationCenter().removeObserver(this, NotificationCenter.loadingMessagesFailed)
        stopLoading()
        reset()
    }

    fun getMessages(): List<MessageObject> {
        // Returns a copy so later pages do not change a list already handed out.
        return messages.toList()
    }

    fun canLoadMore(): Boolean {
        if (loading || noMoreMessages) {
            return false
        }
        if (limitReached) {
            return false
        }
        return loadedCount < limit
    }

    fun hasMore(): Boolean {
        // Unlike canLoadMore, this ignores whether a request is in flight.
        return !noMoreMessages && loadedCount < limit && !limitReached
    }

    fun loadNextPage() {
        if (!canLoadMore()) {
            return
        }
        val remaining = limit - loadedCount
        if (remaining <= 0) {
            notifyResult()
            return
        }
        // Example: pageLimit 50 with 100 of 120 loaded gives remaining 20 and pageSize 20. With 5
        // remaining the size is still 20, so a page can overshoot, and the loop below stops at
        // limit.
        pageSize = max(20, min(pageLimit, remaining))
        loading = true
        // Later pages come from the cache until it has been exhausted.
        val fromCache: Boolean
        if (loadedCount == 0) {
            fromCache = false
            useRemoteFallback = false
        } else if (!reachedEnd) {
            fromCache = true
            useRemoteFallback = true
        } else {
            fromCache = false
            useRemoteFallback = false
        }
        // Server requests after the first page go one below the last id so it is not fetched
        // again; for example, lastMessageId 500 gives 499. Cache requests reuse the id, and
        // repeats are dropped through loadedIds.
        val maxId = if (!fromCache && loadedCount != 0) (lastMessageId - 1).coerceAtLeast(1) else lastMessageId
        account.getMessagesController().loadMessages(dialogId, 0, false, pageSize, maxId, 0, fromCache, minDate, classGuid, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, false)
        pendingRequests++
    }

    fun stopLoading() {
        loading = false
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.messagesDidLoad) {
            onMessagesDidLoad(account, args)
        } else if (id == NotificationCenter.loadingMessagesFailed) {
            onLoadingFailed(account, args)
        }
    }

    private fun onMessagesDidLoad(account: Int, args: Array<out Any?>) {
        AndroidUtilities.runOnUIThread(Runnable {
            // Reply arguments read here: 1 total count, 2 message list, 3 from-cache flag, 9 end
            // reached, 10 request guid.
            val guid = args.getOrNull(10) as? Int
            if (guid != classGuid || account != accountNum) {
                return@Runnable
            }
            pendingRequests--
            if (pendingRequests < 0) {
                pendingRequests = 0
            }
            val loaded = args.getOrNull(2) as? ArrayList<*>
            val endReached = args.getOrNull(9) as? Boolean ?: false
            val totalCount = args.getOrNull(1) as? Int ?: 0
            val fromCache = args.getOrNull(3) as? Boolean ?: false
            // An empty page during cache reading marks the cache exhausted and requests the next
            // page from the server. Otherwise history is over and the current messages are
            // reported.
            if (loaded == null || loaded.isEmpty() || totalCount == 0) {
                if (useRemoteFallback) {
                    reachedEnd = true
                    // loading must be cleared first, or canLoadMore would refuse the follow-up
                    // request.
                    stopLoading()
                    if (canLoadMore()) {
                        loadNextPage()
                    }
                } else {
                    noMoreMessages = true
                    notifyResult()
                }
                return@Runnable
            }
            val newFromPage: MutableList<MessageObject> = ArrayList()
            for (item in loaded) {
                if (item is MessageObject) {
                    newFromPage.add(item)
                }
            }
            for (msg in newFromPage) {
                val id = msg.id
                if (loadedIds.contains(id)) {
                    continue
                }
                messages.add(msg)
                loadedIds.add(id)
                val msgDate = msg.messageOwner.date
                if (msgDate != 0 && (minDate == 0 || msgDate < minDate)) {
                    minDate = msgDate
                }
                // Stops partway through a page once the limit is hit, and the rest of that page is
                // discarded.
                loadedCount++
                if (loadedCount >= limit) {
                    limitReached = true
                    break
                }
            }
            lastMessageId = if (messages.lastOrNull()?.id != null) messages.lastOrNull()!!.id else Int.Companion.MAX_VALUE
            if (fromCache) {
                // A cache page smaller than requested means the cache is used up, so the next page
                // goes to the server.
                if (newFromPage.size < pageSize) {
                    reachedEnd = true
                }
            } else {
                if (useRemoteFallback) {
                    reachedEnd = true
                }
                // After a server reply, the server's end flag alone decides whether more history
                // exists.
                noMoreMessages = endReached
            }
            notifyResult()
        })
    }

    private fun onLoadingFailed(account: Int, args: Array<out Any?>) {
        AndroidUtilities.runOnUIThread(Runnable {
            // Failure events carry the guid at index 0 and the error at index 2.
            val guid = args.getOrNull(0) as? Int
            if (guid != classGuid || account != accountNum) {
                return@Runnable
            }
            pendingRequests--
            if (pendingRequests < 0) {
                pendingRequests = 0
            }
            val error = args.getOrNull(2) as? TLRPC.TL_error
            stopLoading()
            // The error text may be null when no TL_error was supplied.
            callback?.onError(error?.text)
        })
    }

    private fun notifyResult() {
        // loading is cleared before the callback so the canLoadMore value it receives shows that
        // another page can be requested.
        stopLoading()
        callback?.onResult(getMessages(), canLoadMore(), limitReached)
    }

    private fun clampLimit(value: Int): Int {
        // For example, 0 becomes 1 and 1000 becomes 500.
        return value.coerceIn(1, 500)
    }
}
