/*
 * Pages a dialog's video messages into an observable list, starting from params.initMessages when
 * given and otherwise fetching 25-message pages from MediaDataController in either direction.
 * loadMessages launches a coroutine that sends the request on the IO dispatcher, then waits on a
 * CountDownLatch. didReceivedNotification answers requests whose guid matches, keeps only video
 * messages and counts the latch down, after which the coroutine merges them into messages at the
 * front or back. LoadListener.onEnd then resets loadState so the next load may run. Notification
 * observers are added at construction and removed in cancelAll.
 */
package app.explore2

import app.list.CoroutineHost
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.DataObserver
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.tlog.TLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager

class VideoRepository(val params: VideoRepositoryParams) : CoroutineHost<Any>(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Wraps the caller's listener so that finishing a coroutine load clears this repository's
     * in-flight state before the caller is told.
     */
    class LoadListener(
        private val listener: LifecycleListener?,
        private val repository: VideoRepository,
        private val position: Int
    ) :
        LifecycleListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onEnd() {
            // selectedFound can only become true on the first completed load, because isLoadedFlag
            // is still false then and is set on the next line.
            repository.selectedFound = !repository.isLoadedFlag && position in 0..<repository.messages.size
            repository.isLoadedFlag = true
            repository.job = null
            // Reset to 0 so the guard at the top of loadMessages lets another load through.
            repository.loadState = 0
            listener?.onEnd()
        }
    }

    private val messages = NotifyingList<MessageObject>()

    /**
     * Returns null rather than throwing for any index outside 0 until size.
     */
    fun getMessageAt(position: Int): MessageObject? {
        if (position < 0 || position >= messages.size) return null
        return messages[position]
    }


    private var selectedFound = false
    var loadState: Int = 0
        private set
    private var isBackward = false
    private var guid = 0
    private var curMaxId = 0
    private var curMinId = 0

    @Volatile
    private var isLoadedFlag = false

    val isLoaded: Boolean get() = isLoadedFlag

    val account: Int
        get() = UserConfig.selectedAccount

    private val observerAccount: Int = UserConfig.selectedAccount

    val isSelectedFound: Boolean
        get() = selectedFound

    private var hasMoreBefore = false

    private var hasMoreAfter = false

    companion object {}

    var latch: CountDownLatch? = null

    private var videoList = listOf<MessageObject>()

    init {
        registerObservers()
    }


    private var job: Job? = null
    /**
     * The repository holds no value of its own, so the host's value is always null.
     */
    override fun createValue(): Any? {
        return null
    }

    /**
     * Also drops the notification observers added in init, so didReceivedNotification stops
     * receiving results after this.
     */
    override fun cancelAll() {
        super.cancelAll()
        unregisterObservers()
    }

    /**
     * Cancels the running coroutine and empties the list; loadState and the loaded flags keep
     * their values.
     */
    fun cancelPendingLoad() {
        job?.cancel()
        if (!messages.isEmpty()) {
            messages.clear()
        }

    }

    fun loadMessages(
        listener: LifecycleListener?,
        errorListener: ErrorListener?,
        backward: Boolean,
        position: Int?
    ) {
        // Only one load runs at a time: loadState is -1 or 1 while a coroutine is active and back
        // to 0 after onEnd.
        if (loadState != 0) return
        isBackward = backward
        // hasMoreAfter (backward) or hasMoreBefore (forward) is set once that direction returns a
        // non-empty page shorter than 25, and from then on loads in that direction return here.
        if (backward && hasMoreAfter) {
            return
        }
        if (!backward && hasMoreBefore) {
            return
        }
        val initMessages = params.initMessages
        val selectedPosition = params.currentVideoIndex
        val mDialogId = params.dialogId
        val topicId = params.topicId
        val recentInTop = params.isRecentInTop

        // The first load serves params.initMessages synchronously if there are any, so no request
        // is sent.
        if (!isLoadedFlag) {
            if (initMessages != null && initMessages.isNotEmpty()) {
                listener?.onStart()
                messages.setData(initMessages)
                isLoadedFlag = true
                selectedFound = (selectedPosition in 0..<messages.size)
                listener?.onEnd()
                return
            }
        }
        job = launch(LoadListener(listener, this, selectedPosition), errorListener) {
            // The anchor is the last message for a backward load and the first for a forward load,
            // or null when the list is empty.
            val selectedMessage = if (messages.isNotEmpty()) {
                val position = if (backward) messages.size - 1 else 0
                messages[position]
            } else null
            TLog.d("myl", "selectMessage = ${selectedMessage?.id}")
            guid = ConnectionsManager.generateClassGuid()
            // Example with an anchor id of 500 and recentInTop false: a backward load gives maxId
            // 0 and minId 501, and a forward load gives maxId 500 and minId 0. recentInTop swaps
            // which direction uses which bound.
            if (!recentInTop) {
                curMaxId = (if (backward || selectedMessage == null) 0 else selectedMessage.id)
                curMinId = (if (backward) max((selectedMessage?.id ?: 0) + 1, 0) else 0)
            } else {
                curMaxId = (if (backward && selectedMessage != null) selectedMessage.id else 0)
                curMinId = (if (!backward) max((selectedMessage?.id ?: 0) + 1, 0) else 0)
            }
            TLog.d("myl", "curMaxId = $curMaxId curMinId = $curMinId")
            // Wait for the mediaDidLoad notification to deliver the result
            latch = CountDownLatch(1)
            withContext(Dispatchers.IO) {
                MediaDataController.getInstance(account).loadMedia(
                    mDialogId, 25, curMaxId, curMinId, MediaDataController.MEDIA_VIDEOS_ONLY, topicId, 1, guid, 0, null, null
                )
            }
            // Waits at most 20 seconds for the matching mediaDidLoad, then goes on with whatever
            // videoList holds.
            latch?.await(20000, TimeUnit.MILLISECONDS)
            withContext(Dispatchers.IO) {
                if (videoList.isNotEmpty()) {
                    // Messages whose id is already in the list are skipped, so a repeated page
                    // adds nothing.
                    val addList = videoList.filter {
                        !messages.any { v ->
                            v.id == it.id
                        } // Ensure no duplicates
                    }
                    // Pages are reversed unless recentInTop, and then appended for backward loads
                    // or put at the front for forward loads.
                    val tobeAdd = if (recentInTop) addList else addList.reversed()
                    if (backward) {
                        messages.addAll(tobeAdd)
                    } else {
                        messages.addAll(0, tobeAdd)
                    }
                }
            }
        }
        loadState = if (backward) -1 else 1
    }

    fun hasMoreMessages(backward: Boolean): Boolean = !(if (backward) hasMoreAfter else hasMoreBefore)

    fun addListener(listener: DataObserver?) {
        messages.addObserver(listener)
    }

    fun unregisterObservers() {
        NotificationCenter.getInstance(observerAccount).removeObserver(this, NotificationCenter.mediaCountDidLoad)
        NotificationCenter.getInstance(observerAccount).removeObserver(this, NotificationCenter.mediaDidLoad)
    }

    private fun registerObservers() {
        NotificationCenter.getInstance(observerAccount).addObserver(this, NotificationCenter.mediaCountDidLoad)
        NotificationCenter.getInstance(observerAccount).addObserver(this, NotificationCenter.mediaDidLoad)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        when (id) {
            NotificationCenter.mediaCountDidLoad -> {
            }

            // Index 3 carries the request guid, so results meant for other requests are ignored.
            NotificationCenter.mediaDidLoad -> if (args[3] as Int == guid) {
                val messages: ArrayList<MessageObject> = args[2] as ArrayList<MessageObject>
                videoList = messages.filter { it.isVideo }
                // The 25 checked here is the page size sent with loadMedia, and it is compared
                // against the unfiltered page, not the videos kept.
                if (messages.isNotEmpty() && messages.size < 25) {
                    if (isBackward) {
                        hasMoreAfter = true
                    } else {
                        hasMoreBefore = true
                    }
                }

                latch?.countDown()
            }
        }
    }
}
