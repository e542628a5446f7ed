/*
 * Loads subscribed-channel timeline messages page by page on an IO coroutine and publishes them to
 * a list model on the UI thread. loadData asks TimeLineMsgManager for messages from the stored
 * offset and gathers their replies. When the first page is empty it also picks an empty-state code
 * and requests recommendations. The UI-thread block then clears or appends the model and indexes
 * messages and replies by makeHash in fastLookTable, which updateTranslateResult reads.
 */
package com.lanmerex.explore.timeline

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.channel.ChannelSettingManager
import com.lanmerex.explore.repository.BaseRepository
import com.lanmerex.explore.repository.LoadingListener
import com.lanmerex.explore.server.ExploreServer
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.ConnectionsManager

class TimelineRepository(
    private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController,
    private val connectionsManager: ConnectionsManager
) : BaseRepository() {

    /**
     * A SupervisorJob keeps one failed load from cancelling the scope, so later calls to loadData
     * can still launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    /**
     * Carries the empty-state code as a model item, placed ahead of any recommended categories.
     */
    data class IntWarp(val value: Int)

    private val requestServer by lazy {
        ExploreServer.createTimelineRemoteServer()
    }

    private var currentIsLoad = false

    val model = ListModel<Any>(LinkedList())

    /**
     * Keyed by makeHash; several MessageObject instances can share a key, such as a message and a
     * reply copy of it, so each key holds a list.
     */
    val fastLookTable = HashMap<Int, LinkedList<MessageObject>>()

    /**
     * Holds the offset returned by the previous page; it is sent with the next request and reset
     * to 0 on refresh.
     */
    private var dataOffset = 0

    val refreshMsgCountLiveData = MutableLiveData<Int>()

    private val timeLineMsgManager by lazy {
        TimeLineMsgManager(messagesStorage, messagesController, connectionsManager)
    }

    private var currentJob: Job? = null

    var loadingListener:LoadingListener?=null

    /**
     * 0 means data was found, 1 an empty timeline, 2 no known channels, 3 channels known but none
     * subscribed.
     */
    private var emptyType = 0

    var isEnd = false
        private set

    var isLoaded = false
        private set

    val isLoadMore: Boolean
        get() = currentIsLoad

    fun isLoading() = currentJob != null


    /**
     * Copies the translation onto every cached object with the same hash so each displayed copy
     * shows it; it does nothing when the hash is unknown.
     */
    fun updateTranslateResult(messageObject: MessageObject) {
        val list = fastLookTable[messageObject.makeHash()]
        if (list != null) {
            for (ms in list) {
                ms.messageOwner.translatedText = messageObject.messageOwner.translatedText
                ms.messageOwner.translatedToLanguage = messageObject.messageOwner.translatedToLanguage
            }
        }
    }

    fun loadData(isLoadMore:Boolean = false) {
        // While currentJob is set, further calls are ignored until the completion handler clears
        // it.
        if (isLoading()) {
            return
        }
        // On refresh this stays 0, so the empty-state check below applies to refreshes and to
        // load-more on an empty model.
        var oldDataSize = 0
        if (isLoadMore){
            oldDataSize = model.size()
        }
        currentIsLoad = isLoadMore
        currentJob =
            coroutineScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            }) {
                if (!isLoadMore) {
                    // 如果是刷新操作，需要将offset重制回0
                    dataOffset = 0
                }
                val responseTimeLineMsgEntity = timeLineMsgManager.getSubscribeChannelMessages(dataOffset)
                dataOffset = responseTimeLineMsgEntity.offset
                Log.d("myl", "messages size:${responseTimeLineMsgEntity.messages.size} isEnd:${responseTimeLineMsgEntity.isEnd} offset:${responseTimeLineMsgEntity.offset}}")

                // This local shadows the field and is copied to it only on the UI thread.
                var emptyType = 0
                if (oldDataSize == 0 && responseTimeLineMsgEntity.messages.isEmpty()) {
                    // 可能是空的时间线，也可能是没有订阅频道
                    emptyType = 1
                    if (ChannelSettingManager.allChannels.isEmpty()) {
                        emptyType = 2
                    } else if (ChannelSettingManager.subscribedChannelIds.isEmpty()) {
                        emptyType = 3
                    }
                }
                // Replies go into fastLookTable only, not into the model.
                val relies = responseTimeLineMsgEntity.messages.let {
                    if (it.isEmpty()) {
                        emptyList()
                    } else {
                        val replies = LinkedList<MessageObject>()
                        for (m in it) {
                            val reply = m.replyMessageObject
                            if (reply != null) {
                                replies.add(reply)
                            }
                        }
                        replies
                    }
                }
                // Recommendations are fetched only for an empty state; a failed request gives null
                // instead of failing the load.
                val exploreData = if (emptyType != 0) {
                    // 没有数据的情况下，需要加载一个推荐，但是推荐的数据失败了不崩溃整体逻辑
                    runCatching {
                        requestServer.requestExplore()
                    }.getOrNull()
                } else {
                    null
                }
                AndroidUtilities.runOnUIThread {
                    // Clearing waits until the new page has arrived, so the old list stays until
                    // it is replaced.
                    if (!isLoadMore) {
                        model.clear()
                        fastLookTable.clear()
                    }
                    this@TimelineRepository.emptyType = emptyType
                    // A refresh returning no messages shows the placeholder plus categories and
                    // sets isEnd. An empty load-more page on a non-empty model takes the else
                    // branch, adds nothing and takes isEnd from the response.
                    if (responseTimeLineMsgEntity.messages.isEmpty() && model.isEmpty()) {
                        model.add(IntWarp(this@TimelineRepository.emptyType))
                        exploreData?.let {
                            val showCategories = it.showCategories
                            if (showCategories != null) {
                                model.addAll(showCategories)
                            }
                        }
                        isEnd = true
                    } else {
                        model.addAll(responseTimeLineMsgEntity.messages)
                        for (msg in responseTimeLineMsgEntity.messages) {
                            putInFastLookTable(msg)
                        }
                        for (msg in relies) {
                            putInFastLookTable(msg)
                        }
                        isEnd = responseTimeLineMsgEntity.isEnd
                    }

                    if (!isLoadMore && responseTimeLineMsgEntity.refreshMsgCount > 0) {
                        refreshMsgCountLiveData.postValue(responseTimeLineMsgEntity.refreshMsgCount)
                    }
                }
            }.apply {
                // Runs after success, failure or cancellation; isLoaded is set even when the load
                // failed.
                invokeOnCompletion {
                    AndroidUtilities.runOnUIThread {
                        isLoaded = true
                        currentJob = null
                        // A cancelled load clears currentJob but does not report onEnd; a failure
                        // reports its throwable, success reports null.
                        if (it !is CancellationException) {
                            loadingListener?.onEnd(it)
                        }
                    }
                }
            }

        // Called on the caller's thread right after launching, so it usually comes before onEnd.
        loadingListener?.onStart()
    }

    fun cancel() {
        currentJob?.cancel()
    }

    /**
     * Appends without checking for duplicates, so loading the same message twice stores it twice
     * under one key.
     */
    private fun putInFastLookTable(msg: MessageObject) {
        val key = msg.makeHash()
        var list = fastLookTable[key]
        if (list == null) {
            list = LinkedList()
            fastLookTable[key] = list
        }
        list.add(msg)
    }

    companion object

}
