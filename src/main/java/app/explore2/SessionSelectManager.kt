/*
 * Keeps an editable copy of the remote channel selection tree, shown through a SectionAdapter, and
 * counts how many sessions are checked. On construction it copies the store's sections at once, or
 * waits until the store's running job ends before copying them. While waiting, currentIndex goes
 * from -1 to 1 when the job starts, and it becomes 0 once the copy is loaded. toggleSelect and
 * selectAll change only the copies and the LiveData count. saveSelection hands the copies back to
 * the store keyed by localId, and hasChangedSelection compares them with the flags recorded at
 * load.
 */
package app.explore2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.cache.settings.ChannelSelectCaches
import app.cache.settings.RemoteChannelSelect
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.explore.bean.SelectSessionSt
import section.SectionAdapter
import callbacks.BatchAction
import java.util.LinkedList

class SessionSelectManager {

    private val sessionStore = ChannelSelectCaches.getRemoteChannelCache()

    /**
     * Maps each copied node to its select flag as it was at load. Its size is the total session
     * count that selectAll and isAllSelected use.
     */
    private var selectedSessions = hashMapOf<Any, Any>()
    private val selectedCount = MutableLiveData(0)
    private val visibleItems = SectionAdapter()
    /**
     * Starts at -1, so the first setCurrentIndex call always counts as a change.
     */
    private var currentIndex = -1
    private val indexListeners = NodeList<BatchAction>()

    init {
        if (sessionStore.isJobActive) {
            // The listener removes itself in onEnd, so it reloads and reports index 0 only once.
            sessionStore.addProcessListener(object : LifecycleListener {
                override fun onStart() {
                    setCurrentIndex(1)
                }

                override fun onEnd() {
                    sessionStore.removeProcessListener(this)
                    reloadSessions()
                    setCurrentIndex(0)
                }
            })
        } else {
            reloadSessions()
            setCurrentIndex(0)
        }
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun observeCount(observer: Observer<Int>) {
        selectedCount.observeForever(observer)
    }

    fun unobserveCount(observer: Observer<Int>) {
        selectedCount.removeObserver(observer)
    }

    fun getSelectedCount(): Int {
        return selectedCount.value ?: 0
    }

    fun isAllSelected(): Boolean {
        val count = selectedCount.value
        // Example: 3 sessions with a count of 3 gives true. An empty list gives false even though
        // both values are 0.
        return count != null && count == selectedSessions.size && selectedSessions.size != 0
    }

    fun isListEmpty() = visibleItems.isEmpty()

    fun hasChangedSelection(): Boolean {
        var changed = false
        // The callback answers false at the first node whose flag differs from its load-time value
        // and true otherwise. Once changed is set it stays true.
        visibleItems.dispatchEvent { node ->
            if (node is SelectSessionSt && node.select != selectedSessions[node]) {
                changed = true
                return@dispatchEvent false
            }
            return@dispatchEvent true
        }
        return changed
    }

    fun attachAdapter(adapter: MultiTypeAdapter) {
        visibleItems.attach(adapter)
    }

    // True when the position is the first item of a section.
    fun isGroupStart(index: Int): Boolean {
        // Positions count sessions only, not section headers. With sections of 2 and 3 sessions,
        // the starts are 0 and 2. Index 1 passes the first section, then breaks at count 2 and
        // returns false.
        var count = 0
        for (section in visibleItems.sectionIterator()) {
            section as RemoteChannelSelect.TagGroupNode
            if (index == count) {
                return true
            }
            if (index < count) {
                break
            }
            count += section.datas.size
        }
        return false
    }

    fun addIndexListener(listener: BatchAction) {
        indexListeners.add(listener)
        // The listener is called at once with the current value, which is still -1 if the store's
        // job has not started.
        listener(currentIndex)
    }

    fun removeIndexListener(listener: BatchAction) {
        indexListeners.remove(listener)
    }

    private fun reloadSessions() {
        val selectedMap = hashMapOf<Any, Any>()
        var selectedCount = 0
        val sectionList = LinkedList<section.Section>()
        for (section in sessionStore.selectTree.sectionIterator()) {
            section as RemoteChannelSelect.TagGroupNode
            val nodeList = LinkedList<SelectSessionSt>()
            for (session in section.datas) {
                session as SelectSessionSt
                // Each session is copied, so checkbox edits leave the store's nodes untouched
                // until saveSelection.
                val newNode = SelectSessionSt(
                    session.select,
                    session.localId,
                    session.name,
                    session.nameTrans,
                    session.imageAvatar,
                    session.memberCnt,
                    session.desc,
                    session.descTrans,
                    session.tags,
                    session.tagsTrans,
                    session.linkName,
                    session.verified,
                    session.category
                )
                nodeList.add(newNode)
                selectedMap[newNode] = newNode.select
                if (newNode.select) {
                    selectedCount++
                }
            }
            sectionList.add(RemoteChannelSelect.TagGroupNode(
                section.sectionId,
                section.tag ?: "",
                nodeList
            ))
        }
        this.visibleItems.setSections(sectionList)
        // this. is needed because the local selectedCount shadows the LiveData field.
        this.selectedCount.value = selectedCount
        this.selectedSessions = selectedMap
    }

    fun selectAll(select: Boolean) {
        visibleItems.dispatchEvent { node ->
            if (node is SelectSessionSt) {
                node.select = select
            }
            true
        }
        // The count is set directly rather than recounted, since every node now carries the same
        // flag.
        selectedCount.value = if (select) {
            selectedSessions.size
        } else {
            0
        }
        visibleItems.notifyChanged()
    }

    private fun setCurrentIndex(index: Int) {
        val changed = currentIndex != index
        if (changed) {
            currentIndex = index
            for (listener in indexListeners) {
                listener(index)
            }
        }
    }

    fun saveSelection() {
        val selectedMap = hashMapOf<Any?, Any?>()
        visibleItems.dispatchEvent { node ->
            if (node is SelectSessionSt) {
                selectedMap[node.localId] = node
            }
            return@dispatchEvent true
        }
        // selectedSessions is not rebuilt here, so hasChangedSelection keeps comparing against the
        // last reload.
        sessionStore.refreshSelection(selectedMap)
    }

    fun toggleSelect(session: SelectSessionSt) {
        // The new flag comes from the passed object, but nodes are matched by localId, so another
        // instance with the same id also works. The whole list is then recounted: two checked plus
        // one newly checked gives 3.
        val select = !session.select
        var count = 0
        visibleItems.dispatchEvent { node ->
            if (node is SelectSessionSt) {
                if (node.localId == session.localId) {
                    node.select = select
                }
                if (node.select) {
                    count++
                }
            }
            return@dispatchEvent true
        }
        selectedCount.value = count
        visibleItems.notifyChanged()
    }
}
