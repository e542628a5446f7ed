/*
 * Keeps an editable working copy of the repository's chat selection list for a selection screen.
 * On construction it copies the list either at once or after the repository finishes loading. It
 * reports state -1 before that, 1 while loading and 0 once ready to its ResultHandler listeners.
 * The select methods change only the copies, keep selectedCount and the parallel selectedStates
 * list in step with the ObservableList order, and notify observers. Nothing reaches the repository
 * until commitSelection, and hasChanges compares the copies against the flags recorded at the last
 * rebuild.
 */
package app.chatselect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.callback.ResultHandler
import app.data.GroupSelectManager
import app.data.RepositoryProvider
import app.util.CollectionUtils
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.widget.LoadingListener
import java.util.Collections
import java.util.LinkedList
import org.telegram.messenger.MessagesController

class ChatSelectStore {

    private val source = RepositoryProvider.getInstance()
    private val adapter = ObservableList<ChatSelect>()

    /**
     * Parallel to the adapter list: index i holds the select flag of item i, so every reorder or
     * data reset must rebuild it.
     */
    private val selectedStates = LinkedList<Boolean>()
    private var originalSelect = HashMap<ChatSelect,Boolean>()

    private val selectedCount = MutableLiveData(0)

    private var state = -1

    private val listeners = NodeList()
    init {
        if (source.isLoading) {
            // The listener removes itself in onEnd, so a later load does not rebuild this store
            // again.
            val listener = object : LoadingListener {
                override fun onStart() {
                    // 加载中
                    setState(1)
                }

                override fun onEnd() {
                    source.removeListener(this)
                    rebuild()
                    setState(0)
                }

            }
            source.addListener(listener)
        } else {
            rebuild()
            setState(0)
        }
    }

    /**
     * New ChatSelect objects are built here so that toggling leaves the repository's own items
     * untouched until commitSelection.
     */
    private fun rebuild() {
        val selects = ArrayList<ChatSelect>()
        val states = LinkedList<Boolean>()
        val originalSelect = HashMap<ChatSelect,Boolean>()
        var selectedCount = 0
        source.selectList.forEach {
            if (it.select) {
                selectedCount++
            }
            val copy = ChatSelect(
                it.id,
                it.tlObject,
                it.image,
                it.time,
                it.select,
                it.userSelectTime
            )
            selects.add(copy)
            originalSelect[copy] = copy.select
            states.add(copy.select)
        }
        // MutableLiveData.setValue must run on the main thread, which applies to every method here
        // that writes selectedCount.
        this.selectedCount.value = selectedCount
        this.selectedStates.clear()
        this.selectedStates.addAll(states)
        adapter.setData(selects)
        this.originalSelect = originalSelect

    }

    fun isEmpty(): Boolean {
        return adapter.isEmpty()
    }

    /**
     * 切换选中状态
     */
    fun toggleSelect(chat: ChatSelect) {
        chat.select = !chat.select
        if (chat.select) {
            // selectedCount starts at 0, so the !! never sees null. For example, with a count of
            // 3, toggling an unselected chat makes it 4 and stamps userSelectTime.
            selectedCount.value = selectedCount.value!! + 1
            chat.userSelectTime = System.currentTimeMillis()
        } else {
            selectedCount.value = selectedCount.value!! - 1
        }
        val position = adapter.indexOf(chat)
        // A chat not found in this list leaves selectedStates alone, but the count has already
        // been changed above.
        if (position in 0 until adapter.size) {
            selectedStates[position] = chat.select
            // Payload 0 is the type that ChatSelectViewHolder.bindUpdate handles by refreshing
            // only the checkbox.
            adapter.notifyRangeChangedWithPayload(position, position, 0)
        }
    }

    fun getState(): Int {
        return state
    }

    fun getItems(): List<ChatSelect> {
        return adapter
    }

    fun getController(): MessagesController {
        return source.messagesController
    }

    fun getSelectionStates(): List<Boolean> {
        return Collections.unmodifiableList(selectedStates)
    }

    fun isAllSelected(): Boolean {
        // An empty list is never reported as all selected, even though 0 equals 0.
        return !adapter.isEmpty() && selectedCount.value!! == adapter.size
    }

    fun hasChanges(): Boolean {
        adapter.forEach {
            // A chat with no recorded entry compares its flag against null, so it counts as
            // changed.
            if (it.select != originalSelect[it]) {
                return true
            }
        }
        return false
    }

    fun observeCount(observer: Observer<Int>) {
        // observeForever has no lifecycle owner, so each observer stays registered until
        // removeCountObserver is called.
        selectedCount.observeForever(observer)
    }

    fun removeCountObserver(observer: Observer<Int>) {
        selectedCount.removeObserver(observer)
    }

    fun addListener(listener: ResultHandler) {
        listeners.add(listener)
        // The current state is delivered immediately, so a listener added late does not wait for
        // the next change.
        listener.invoke(state)
    }

    fun commitSelection() {
        val map = HashMap<Long,ChatSelect>()
        for (chat in adapter) {
            // Chats with a null id are left out of the map.
            chat.id?.let { map[it.toLong()] = chat }
        }
        source.applyChangedMap(map)
    }

    fun setSelected(chat: ChatSelect, isSelected: Boolean) {
        // Unlike toggleSelect, a call that would not change the flag returns early and leaves the
        // count and userSelectTime as they are.
        if (chat.select == isSelected) return

        chat.select = isSelected

        if (chat.select) {
            selectedCount.value = selectedCount.value!! + 1
            chat.userSelectTime = System.currentTimeMillis()
        } else {
            selectedCount.value = selectedCount.value!! - 1
        }

        val idx = adapter.indexOf(chat)
        if (idx >= 0 && idx < adapter.size) {
            selectedStates[idx] = chat.select
            adapter.notifyRangeChangedWithPayload(
                idx, idx, 0
            )
        }
    }

    fun countSelected(): Int {
        return selectedCount.value!!
    }

    fun selectAll(select: Boolean) {
        adapter.forEach {
            it.select = select
        }
        selectedCount.value = if (select) adapter.size else 0
        Collections.fill(selectedStates, select)
        adapter.notifyDataChanged()
    }

    fun addDecoration(decoration: MultiTypeAdapter) {
        adapter.addObserver(decoration)
    }

    fun sortItems() {
        // sortedWith returns the reordered items. selectedStates is rebuilt in that new order
        // before setData notifies observers.
        val items = CollectionUtils.sortedWith(adapter, GroupSelectManager.selectComparator())
        selectedStates.clear()
        items.forEach {
            selectedStates.add(it.select)
        }
        adapter.setData(items)
    }

    fun setState(newState: Int) {
        // Listeners run only when the state really changes.
        if (state == newState) return

        state = newState
        listeners.forEach { it.invoke(state) }
    }

    fun removeListener(listener: ResultHandler) {
        listeners.remove(listener)
    }
}
