/*
 * Holds a tree of tag groups of selectable sessions and tracks how many are selected. It saves the
 * grouping as JSON in the local user settings table. Construction launches a job whose start and
 * end callbacks are forwarded to registered process listeners, and the instance counts as active
 * while that job reference is set. refreshSelection applies changed selection flags across the
 * tree, recounts them, refreshes the tree and then publishes every group for saving.
 */
package app.cache.settings

import app.db.migration.TimelineDatabaseHolder
import app.json.JsonHelper
import app.list.CompositeAdapter
import app.list.CoroutineHost
import section.Section
import section.SectionAdapter
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.explore.bean.SelectSessionSt
import com.lanmerex.explore.bean.TagGroupSt
import com.lanmerex.explore.bean.VideoRecommendRequestResult
import kotlinx.coroutines.Job
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import java.util.LinkedList

class RemoteChannelSelect(
    private val messagesStorage: MessagesStorage,
    private val messagesController: MessagesController
) : CoroutineHost() {

    private var job: Job? = null
    private val processListeners = NodeList<LifecycleListener>()
    private var finished = false

    var selectedCount = 0
        private set

    private val sessionStore = CompositeAdapter()
    private val userDataDao = TimelineDatabaseHolder.defaultDatabase.userLocalConfigDao()
    /**
     * Child adapters created through createSession live in sessionStore, which is attached here,
     * so their items appear in this tree.
     */
    val selectTree = SectionAdapter().apply {
        this.attach(sessionStore)
    }

    private var selectedMap = HashMap<Any?, Any?>()

    val isJobActive get() = job != null

    // Only touches the loader service; the cached value itself is always null.
    override fun createValue(): Any? {
        loader
        return null
    }

    // Item 0 is the tag header, followed by the group's sessions.
    class TagGroupNode(configSize: Int, val tag: String, val datas: List<Any>) : Section(configSize) {

        override fun getOwnCount(): Int {
            // A group with 3 sessions yields 4 items, and index 2 maps to datas[1].
            return 1 + datas.size
        }

        override fun getOwnItem(i: Int): Any {
            if (i == 0) return tag else return datas[i - 1]
        }
    }

    init {
        this.job = this.launch(
            host = object : LifecycleListener {
                override fun onStart() {
                    for (ls in processListeners) {
                        ls.onStart()
                    }
                }

                override fun onEnd() {
                    // The job is cleared before listeners are told, so a listener reacting to
                    // onEnd already sees isJobActive as false.
                    finished = true
                    this@RemoteChannelSelect.job = null
                    for (ls in processListeners) {
                        ls.onEnd()
                    }
                }
            }) {
            throw UnsupportedOperationException("offline")
        }
    }

    val loader get() = getService(Loader::class.java)

    private fun publishSelectedGroups() {
        val list = LinkedList<TagGroupSt>()
        // Every section of selectTree must be a TagGroupNode, since the cast throws otherwise.
        selectTree.sectionIterator().forEach { section ->
            section as TagGroupNode

            val req = TagGroupSt().apply {
                tag = section.tag
                // The sessions are copied so the request holds its own list rather than the
                // section's.
                sessionList = ArrayList(section.datas.map { it as SelectSessionSt })
            }

            list.add(req)
        }

        // Serialization and the database write run in a coroutine on this host, not in the
        // caller's thread.
        this.launch {
            val json = JsonHelper.toJSONString(VideoRecommendRequestResult(list))
            saveGroupSetting(json)
        }
    }

    fun createSession(context: DomainContext): CompositeAdapter.ChildAdapter {
        return sessionStore.createChildAdapter(context)
    }

    private fun saveGroupSetting(str: String) {
        userDataDao.insertUserSetting(UserDataSetting("remote_select_group", str))
    }

    fun startIfNeeded() {
        // While a job reference is set no second selection is launched.
        if (isJobActive) return

        startSelection()
    }

    fun startSelection() {
        this.launch {
            throw UnsupportedOperationException("offline")
        }
    }

    interface Loader {
    }

    fun addProcessListener(processListener: LifecycleListener) {
        // Adding a listener twice is ignored, and a listener offered when no job is active is
        // neither started nor stored.
        if (this.processListeners.contains(processListener)) {
            return
        }
        if (!isJobActive) {
            return
        }
        // The job has already started, so onStart is replayed at once, and storing the listener
        // lets it receive onEnd later.
        processListener.onStart()
        this.processListeners.add(processListener)
    }

    fun removeProcessListener(processListener: LifecycleListener) {
        this.processListeners.remove(processListener)
    }

    fun refreshSelection(changedMap: HashMap<Any?, Any?>) {
        // Count and map are rebuilt from every selected session; a session missing from
        // changedMap keeps its flag. If A was selected and changedMap holds only B as selected,
        // the count becomes 2.
        selectedMap.clear()
        selectedCount = 0

        selectTree.dispatchEvent { o ->
            if (o is SelectSessionSt) {
                val newObj = changedMap.get(o.localId) as SelectSessionSt?
                if (newObj != null) {
                    o.select = newObj.select
                }
                if (o.select) {
                    selectedMap[o.localId] = o
                    selectedCount++
                }
            }

            true
        }

        // The tree is refreshed before the groups are published, so the saved grouping comes after
        // the visible update.
        selectTree.notifyChanged()

        publishSelectedGroups()
    }

    companion object
}
