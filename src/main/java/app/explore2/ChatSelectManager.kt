/*
 * Holds the selectable chat list for one account. Entries are copied from a channel cache, the
 * selected count is tracked as LiveData, and changes reach an attached adapter through
 * NotifyingList. Construction builds the list at once, or after the cache's load listener reports
 * its end, and then sets load state 0. With filterIds set, selection comes from that id set and
 * the list is re-sorted by GROUP_SORTER; otherwise the cache's own flags are used and only the
 * changed row is notified. selectionMap keeps the loaded state so hasChangedSelection can compare
 * against it, and saveSelections writes results back to the cache.
 */
package app.explore2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.cache.settings.ChannelSelectCaches
import app.cache.settings.GroupSelectManager
import app.ui2.LifecycleListener
import callbacks.BatchAction
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.explore.bean.ChatSelect
import java.util.Collections
import java.util.LinkedList
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.TLRPC

class ChatSelectManager(accountIndex: Int, private val filterIds: Set<Long>?) {
    private val dataSource = ChannelSelectCaches.getChannelCache(accountIndex)
    private val items: NotifyingList<ChatSelect> = NotifyingList()
    /**
     * Selection state as loaded, keyed by item. reload replaces it whole and updateChats adds new
     * entries marked true.
     */
    private var selectionMap: MutableMap<ChatSelect, Boolean> = HashMap()
    private val selectedCount = MutableLiveData(0)
    /**
     * Snapshot of each item's select flag in list order, rebuilt on every submit.
     */
    private val selectionFlagList = LinkedList<Boolean>()

    val chatList: List<ChatSelect>
        get() = items

    val messagesController: MessagesController
        get() = dataSource.messagesController

    fun updateChats(chats: List<TLRPC.Chat>) {
        // Only a manager with filterIds accepts new chats; without them this call does nothing.
        val filterIds = filterIds ?: return

        val existingIds = items.mapNotNullTo(HashSet()) { it.id }
        // existingIds.add returns false for ids already listed or repeated within chats, so each
        // filtered id is added only once.
        val newChats = chats.filter { it.id in filterIds && existingIds.add(it.id) }

        val newItems = newChats.map { chat ->
            ChatSelect(chat.id, chat, select = true).also {
                selectionMap[it] = true
            }
        }
        
        if (newItems.isNotEmpty()) {
            val mergedList = (items + newItems).sortedWith(GroupSelectManager.createComparator())
            submitItems(mergedList)
            // The count is recounted from the merged list rather than incremented.
            selectedCount.value = items.count { it.select }
        }
    }

    /**
     * Starts at -1 (unset). It is 1 while the cache loads and 0 once the list is built.
     */
    private var loadState = -1

    private val stateListeners: NodeList<BatchAction> = NodeList()
    val loadStateValue: Int
        get() = loadState

    init {
        // Wait for the data source to finish loading before building the list
        if (dataSource.hasUpdateJob) {
            dataSource.addProcessListener(object : LifecycleListener {
                override fun onEnd() {
                    // The listener removes itself before reloading, so the reload runs only once.
                    dataSource.removeProcessListener(this)
                    reload()
                    setLoadState(0)
                }

                override fun onStart() {
                    setLoadState(1)
                }
            })
        } else {
            reload()
            setLoadState(0)
        }
    }

    fun getSelectedCount(): Int {
        // Never null, because the LiveData starts at 0 and is only ever set to numbers.
        return selectedCount.value!!
    }

    val selectionFlags: List<Boolean>
        get() = Collections.unmodifiableList(selectionFlagList)

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun observeCount(observer: Observer<Int>) {
        selectedCount.observeForever(observer)
    }

    fun hasAllSelected(): Boolean {
        // An empty list never counts as all selected.
        return items.isNotEmpty() && selectedCount.value!! == items.size
    }

    fun toggleSelect(data: ChatSelect) {
        data.select = !data.select
        if (data.select) {
            selectedCount.value = selectedCount.value!! + 1
            // userSelectTime is stamped only when an item becomes selected.
            data.userSelectTime = System.currentTimeMillis()
        } else {
            selectedCount.value = selectedCount.value!! - 1
        }
        // Filtered lists re-sort, so the toggled row moves to its sorted place. Unfiltered ones
        // just redraw that row with payload 0.
        if (filterIds != null) {
            refreshItems()
        } else {
            val index = items.indexOf(data)
            if (index in items.indices) {
                items.notifyItemRangeChangedWithPayload(index, index, 0)
            }
        }
    }


    fun hasChangedSelection(): Boolean {
        for (item in items) {
            // Any item whose select flag differs from its loaded value counts as a change.
            if (item.select != selectionMap[item]) {
                return true
            }
        }
        return false
    }

    fun addStateListener(listener: BatchAction) {
        stateListeners.add(listener)
        // A new listener gets the current state at once, even -1.
        listener.invoke(loadState)
    }

    fun setLoadState(newState: Int) {
        // A repeated state is not broadcast again.
        if (loadState == newState) return
        loadState = newState
        for (listener in stateListeners) {
            @Suppress("UNCHECKED_CAST")
            (listener as BatchAction).invoke(newState)
        }
    }

    private fun reload() {
        val allItems = ArrayList<ChatSelect>()

        val newSelectionMap: MutableMap<ChatSelect, Boolean> = HashMap()
        var currentSelectedCount = 0

        for (item in dataSource.adapter) {
            // A filter overrides the cache's own select flags.
            val isActuallySelected = if (filterIds != null) {
                item.id in filterIds
            } else {
                item.select
            }
            if (isActuallySelected) {
                ++currentSelectedCount
            }

            // New objects are built, so toggling here leaves the cache's entries untouched until
            // saveSelections.
            val selection = ChatSelect(
                item.id,
                item.tlObject,
                item.image,
                item.time,
                isActuallySelected,
                item.userSelectTime
            )

            allItems.add(selection)
            newSelectionMap[selection] = selection.select
        }

        selectionMap = newSelectionMap

        val finalItems = if (filterIds != null) {
            allItems.sortedWith(GroupSelectManager.createComparator())
        } else {
            allItems
        }

        submitItems(finalItems)
        
        selectedCount.value = currentSelectedCount
    }

    fun removeStateListener(listener: BatchAction) {
        stateListeners.remove(listener)
    }

    fun applyUpdate(owner: MultiTypeAdapter) {
        items.attachAdapter(owner)
    }

    private fun submitItems(list: List<ChatSelect>) {
        // The flags and the list are replaced together, so selectionFlags matches items index by
        // index.
        selectionFlagList.clear()
        list.forEach { selectionFlagList.add(it.select) }
        items.setData(list)
    }

    fun refreshItems() {
        val sorted = items.sortedWith(GroupSelectManager.createComparator())
        submitItems(sorted)
    }

    fun removeCountObserver(observer: Observer<Int>) {
        selectedCount.removeObserver(observer)
    }

    fun saveSelections() {
        val selections = HashMap<Long, ChatSelect>()
        for (item in items) {
            // Items without an id are skipped, and a later duplicate id overwrites an earlier one.
            val id = item.id ?: continue
            selections[id] = item
        }
        dataSource.applyChangedSelections(selections)
    }

    fun selectAll(isAll: Boolean) {
        for (item in items) {
            item.select = isAll
        }
        // The count is set straight to the size or 0 instead of being recounted.
        selectedCount.value = if (isAll) items.size else 0
        if (filterIds != null) {
            refreshItems()
        } else {
            items.notifyDataChanged()
        }
    }

    fun setSelected(data: ChatSelect, select: Boolean) {
        // An unchanged value returns early, so the count is never moved twice for one state.
        if (data.select == select) return
        
        data.select = select
        if (data.select) {
            selectedCount.value = selectedCount.value!! + 1
            data.userSelectTime = System.currentTimeMillis()
        } else {
            selectedCount.value = selectedCount.value!! - 1
        }
        // Unlike toggleSelect, this never re-sorts, even when filterIds is set.
        val index = items.indexOf(data)
        if (index in items.indices) {
            items.notifyItemRangeChangedWithPayload(index, index, 0)
        }
    }

    companion object
}
