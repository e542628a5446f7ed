/*
 * Loads a timeline of channel messages on an IO coroutine, then publishes them on the UI thread
 * into an observable list and drives language detection and translation updates for them.
 * startLoad asks the repository for a page, marks each message and its reply for timeline
 * translation, and fills translationQueue with either those messages or, when nothing came back,
 * an IntWarp page marker plus explore categories. Every loaded message is indexed by makeHash in
 * pendingByHash, so a result for one object is copied to all equal messages. registerTranslation
 * and unregisterTranslation record which list positions show each hash, so applyTranslation can
 * notify those rows. Any completion of the load job clears loadJob on the UI thread, which is what
 * lets the next startLoad run.
 */
package app.translate.timeline

import androidx.lifecycle.MutableLiveData
import app.db.migration.ChannelRepository
import app.explore.ExploreRepository
import app.explore.viewmodel.AbstractLoader
import app.explore.viewmodel.LoadListener
import app.flow.FlowManager
import app.tabs.ForwardMessageObject
import app.translate2.LanguageDetectHelper
import app.translate2.MessageKey
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.tlog.TLog
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessageObject.TRANSLATABLE_OP_SET
import org.telegram.messenger.MessageObject.TRANSLATABLE_TIMELINE_DEFAULT_FLAG
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager

class TimelineTranslator(private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController,
    private val connectionsManager: ConnectionsManager) : AbstractLoader() {
    /**
     * Wraps the page number so it can sit in translationQueue next to message objects and explore
     * categories.
     */
    data class IntWarp(val value: Int)

    // Errors are reported through the job's completion handler instead.
    private class ExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Installed in the launch context under the standard CoroutineExceptionHandler key, so an
         * uncaught exception stops here and the job simply ends failed with that cause.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    companion object

    /**
     * Both are lazy, so neither is created until first used.
     */
    private val translator by lazy { ExploreRepository.instance }
    private val repository by lazy { TimelineMsgRepository(messagesStorage, messagesController, connectionsManager) }

    /**
     * Set true when a load produces no items at all, otherwise copied from the repository's isEnd
     * flag.
     */
    var end: Boolean = false
        private set
    var failed: Boolean = false
        private set
    var fromTop = false
        private set
    /**
     * True from launch until notifyLoadError clears loadJob on the UI thread; startLoad does
     * nothing while this holds.
     */
    val isLoading: Boolean
        get() {
            return loadJob != null
        }
    private var callback: LoadListener? = null
    /**
     * Paging cursor returned by the repository: reset to 0 for a refresh and carried forward when
     * isFromTop is true.
     */
    private var offset = 0
    private var loadJob: Job? = null
    /**
     * 0 whenever the load returned messages or the list already had items; 1, 2 or 3 only for an
     * empty result, see startLoad.
     */
    private var page = 1
    val currentPage: Int
        get() = page
    /**
     * Shared scratch key whose fields are overwritten on each translateMessages call; callbacks
     * receive fresh copies built from it.
     */
    private val messageKey = MessageKey(0L, 0, 2)
    /**
     * Every loaded message and reply grouped by content hash, so equal messages all receive one
     * translation result; cleared on each refresh.
     */
    private val pendingByHash = HashMap<Int, LinkedList<MessageObject>>()
    /**
     * Holds MessageObject, IntWarp or explore category items; positions in this list are the ones
     * stored in requestsByHash.
     */
    val translationQueue = NotifyingList(LinkedList<Any>())
    val refreshCount = MutableLiveData<Int>()
    private val requestsByHash = HashMap<Int, HashSet<Int>>()
    /**
     * Keyed by hashCode(); when the set for a message is found empty on unregister, the message
     * leaves translatingMessages.
     */
    private val requestsByIdentity = HashMap<Int, HashSet<Int>>()
    /**
     * Only messages in this set have their translate flag changed by applyTranslation and
     * applyTranslationResult.
     */
    private val translatingMessages = HashSet<MessageObject>()
    private val scope = CoroutineScope(SupervisorJob())

    fun startLoad(isFromTop: Boolean = false) {
        if (!isLoading) {
            // Captured before launching: only an isFromTop load counts existing items, because a
            // refresh replaces the whole list.
            val oldCount = if (isFromTop) translationQueue.size else 0
            fromTop = isFromTop
            val job = scope.launch(Dispatchers.IO + ExceptionHandler(CoroutineExceptionHandler)) {
                if (!isFromTop) {
                    offset = 0
                }
                val result = repository.queryChannelMessages(offset)
                offset = result.offset
                TLog.d("myl", "messages size:${result.messages.size} isEnd:${result.isEnd} offset:${result.offset}")
                // Example: an empty refresh with no channels at all gives 2; channels but no
                // subscriptions give 3; subscriptions give 1; any messages or existing items give
                // 0.
                val oldPage = if (oldCount == 0 && result.messages.isEmpty()) {
                    if (ChannelRepository.getAllChannels().isEmpty()) 2 else {
                        if (ChannelRepository.getSubscribedChannelIds().isEmpty()) 3 else 1
                    }
                } else 0
                // Replies are gathered separately so they can be registered as pending and
                // translated alongside their parents.
                val translations = if (result.messages.isEmpty()) emptyList()
                else {
                    val list = LinkedList<MessageObject>()
                    result.messages.forEach {
                        it.updateTranslation(false, TRANSLATABLE_OP_SET or TRANSLATABLE_TIMELINE_DEFAULT_FLAG)
                        it.replyMessageObject?.also {
                            it.updateTranslation(false, TRANSLATABLE_OP_SET or TRANSLATABLE_TIMELINE_DEFAULT_FLAG)
                            list.add(it)
                        }
                    }
                    list
                }

                // On refresh, channelFlow is pinned at index 0 when its channel is subscribed,
                // after dropping any message with the same dialog and id so it is not shown twice.
                if (!isFromTop && result.messages.isNotEmpty()) {
                    val channelFlow = FlowManager.channelFlow
                    if (channelFlow != null && isSubscribedChannel(channelFlow)) {
                        val parentDialogId = channelFlow.dialogId
                        result.messages = result.messages.filter {
                            !(it.dialogId == parentDialogId && it.id == channelFlow.id)
                        }.toMutableList().apply { add(0, channelFlow) }
                    }
                }

                // Explore data is fetched only for an empty page; any failure becomes null, so the
                // load still completes.
                val explore = if (oldPage != 0) runCatching { translator.fetchExploreList() }.getOrNull() else null

                // All changes to the list, the maps, page and end are posted here, so the IO
                // coroutine never touches them.
                AndroidUtilities.runOnUIThread {
                    if (!isFromTop) {
                        translationQueue.clear()
                        pendingByHash.clear()
                    }

                    page = oldPage

                    // The placeholder is used only when the list is also empty; an isFromTop load
                    // that returns nothing keeps the existing items and only updates end.
                    if (result.messages.isEmpty() && translationQueue.isEmpty()) {
                        translationQueue.add(IntWarp(page))
                        explore?.showCategories?.let { translationQueue.addAll(it) }
                        end = true
                    } else {
                        translationQueue.addAll(result.messages)
                        result.messages.forEach {
                            addPending(it)
                            translateMessages(it)
                        }
                        translations.forEach {
                            addPending(it)
                            translateMessages(it)
                        }
                        end = result.isEnd
                    }

                    if (!isFromTop) {
                        // Only a positive refresh count is published, and only on a refresh.
                        val messageCount = result.refreshMsgCount
                        if (messageCount > 0) {
                            refreshCount.postValue(messageCount)
                        }
                    }
                }
            }
            loadJob = job
            // Fires on success, failure or cancellation; the handler hops to the UI thread before
            // touching state.
            job.invokeOnCompletion {
                onLoadCompleted(it)
            }
            callback?.onStart()
        }
    }

    fun cancelLoad() {
        // Cancellation still runs the completion handler, so loadJob is cleared, but onError is
        // not called for it.
        loadJob?.cancel()
    }

    private fun onLoadCompleted(e: Throwable?) {
        AndroidUtilities.runOnUIThread {
            notifyLoadError(e)
        }
    }

    /**
     * Runs for every completion, with e null after normal completion; clearing loadJob here
     * re-enables startLoad.
     */
    private fun notifyLoadError(e: Throwable?) {
        failed = e != null && e !is CancellationException
        loadJob = null
        if (e !is CancellationException) {
            callback?.onError(e)
        }
    }

    /**
     * Detection runs only for forwarded groups that have a child without originalLanguage and
     * whose key LanguageDetectHelper does not report as pending.
     */
    private fun translateMessages(messageObject: MessageObject) {
        if (messageObject is ForwardMessageObject) {
            val original = messageObject.children.firstOrNull {
                it.messageOwner != null && it.messageOwner.originalLanguage == null
            }
            if (original != null) {
                val key = messageKey
                key.dialogId = messageObject.dialogId
                key.messageId = messageObject.id
                if (!LanguageDetectHelper.isPending(key)) {
                    if (messageObject.children.isNotEmpty()) {
                        // One decrement per child. Example: three children with one unknown
                        // language give two immediate decrements, and the third comes from the
                        // detection callback, which then applies with payload 1.
                        var count = messageObject.children.size
                        // Applies the translation once every child has been handled.
                        val task = Runnable {
                            if (--count == 0) {
                                applyTranslation(messageObject, messageObject.translateFlag, 1)
                            }
                        }
                        messageObject.children.forEach {
                            if (it.messageOwner != null && it.messageOwner.originalLanguage == null) {
                                // A copy of messageKey is passed because the shared key is
                                // overwritten by the next call before this callback runs.
                                LanguageDetectHelper.detectLanguage(MessageKey(messageKey.dialogId, messageKey.messageId, messageKey.type), it.languageDetectorContent,
                                    { result ->
                                        it.messageOwner.originalLanguage = result ?: "und"
                                        // A null detection result is stored as "und"; the child's
                                        // messageOwner is persisted under its own dialogId.
                                        messagesStorage.updateMessageCustomParams(it.dialogId, it.messageOwner)
                                        task.run()
                                    }, { exception ->
                                        it.messageOwner.originalLanguage = "und"
                                        messagesStorage.updateMessageCustomParams(it.dialogId, it.messageOwner)
                                        task.run()
                                    })
                            } else {
                                task.run()
                            }
                        }
                    } else {
                        LanguageDetectHelper.detectLanguage(
                            MessageKey(messageKey.dialogId, messageKey.messageId, messageKey.type), messageObject.languageDetectorContent,
                            { result ->
                                messageObject.messageOwner.originalLanguage = result ?: "und"
                                applyTranslation(messageObject, messageObject.translateFlag, 1)
                                messagesStorage.updateMessageCustomParams(messageObject.dialogId, messageObject.messageOwner)
                            }, {
                                messageObject.messageOwner.originalLanguage = "und"
                                applyTranslation(messageObject, messageObject.translateFlag, 1)
                            }
                        )
                    }
                }
            }
        } else {
            val origin = messageObject.messageOwner?.originalLanguage
            if (origin == null) {
            }
        }
    }

    /**
     * True only for a nonzero channel peer id on this account that the channel repository reports
     * as subscribed; a lookup exception is logged and counts as not subscribed.
     */
    private fun isSubscribedChannel(message: ForwardMessageObject): Boolean {
        val peerId = message.messageOwner.peer_id?.channel_id ?: return false
        if (peerId == 0L || message.currentAccount != messagesStorage.currentAccount) {
            return false
        }
        return try {
            ChannelRepository.isSubscribed(peerId, messagesStorage.userConfig.clientUserId)
        } catch (e: Exception) {
            FileLog.e("Failed to verify cached timeline message subscription", e)
            false
        }
    }

    /**
     * Recurses into the reply so the reply's hash also maps to the parent's row position.
     */
    fun registerTranslation(messageObject: MessageObject, position: Int) {
        val desc = messageObject.makeHash()
        requestsByHash.getOrPut(desc) { HashSet() }.add(position)
        val identity = messageObject.hashCode()
        requestsByIdentity.getOrPut(identity) { HashSet() }.add(position)
        translatingMessages.add(messageObject)
        messageObject.replyMessageObject?.also {
            registerTranslation(it, position)
        }
    }

    /**
     * Mirrors registerTranslation; a message dropped from translatingMessages is reset to the
     * timeline default translate flag.
     */
    fun unregisterTranslation(messageObject: MessageObject, position: Int) {
        requestsByHash[messageObject.makeHash()]?.remove(position)
        val requests = requestsByIdentity[messageObject.hashCode()]
        requests?.remove(position)
        if (requests?.isEmpty() == true) {
            translatingMessages.remove(messageObject)
            messageObject.updateTranslation(false, TRANSLATABLE_OP_SET or TRANSLATABLE_TIMELINE_DEFAULT_FLAG)
        }
        messageObject.replyMessageObject?.also {
            unregisterTranslation(it, position)
        }
    }

    /**
     * Messages with the same hash share one list, so duplicates in the timeline all receive the
     * result.
     */
    private fun addPending(messageObject: MessageObject) {
        pendingByHash.getOrPut(messageObject.makeHash()) { LinkedList() }.add(messageObject)
    }

    fun setCallback(listener: LoadListener?) {
        callback = listener
    }

    /**
     * Applies the flag to every loaded message and reply, registered or not.
     */
    fun updateAllTranslations(flag: Int) {
        pendingByHash.forEach { (hash, items) ->
            items.forEach {
                it.updateTranslation(false, flag)
            }
        }
    }

    /**
     * For each equal pending message: copy children for forwarded groups, sync the result, update
     * the flag if registered, then notify every stored position. A null payload means a full
     * rebind. Example: two equal messages shown at positions {4, 7} send four notifications.
     */
    fun applyTranslation(messageObject: MessageObject, flag: Int, payload: Int?) {
        val hash = messageObject.makeHash()
        pendingByHash[hash]?.forEach { message ->
            if (messageObject is ForwardMessageObject && message is ForwardMessageObject) {
                message.children = messageObject.children
            }
            message.syncTranslateResult(messageObject)
            if (translatingMessages.contains(message)) {
                message.updateTranslation(false, flag)
            }
            requestsByHash[hash]?.forEach { position ->
                if (payload == null) {
                    translationQueue.notifyItemRangeChanged2(position, position)
                } else {
                    translationQueue.notifyItemRangeChangedWithPayload(position, position, payload)
                }
            }
        }
    }

    /**
     * Same data updates as applyTranslation, but sends no list notifications, so the caller must
     * refresh the rows itself.
     */
    fun applyTranslationResult(messageObject: MessageObject, flag: Int) {
        val hash = messageObject.makeHash()
        pendingByHash[hash]?.forEach { message ->
            if (messageObject is ForwardMessageObject && message is ForwardMessageObject) {
                message.children = messageObject.children
            }
            message.syncTranslateResult(messageObject)
            if (translatingMessages.contains(message)) {
                message.updateTranslation(false, flag)
            }
        }
    }

}
