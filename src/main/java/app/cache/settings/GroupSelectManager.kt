/*
 * Keeps an ordered, saved list of the group chats the user belongs to, each with a selected flag,
 * and exposes it through a NotifyingList that list adapters observe. Construction starts a
 * background load. The load merges the JSON saved under "select_group" with chats read from the
 * local database, then publishes the result on the main dispatcher and sets ready. Calls that
 * arrive before ready are queued in pendingParams and replayed in order once the load ends; a
 * refresh request made during the load is deferred through needsRefresh. After that, join/leave
 * updates and select/deselect calls edit the list, re-sort it with ChatComparator, recompute
 * selectedIds and write the whole list back to storage.
 */
package app.cache.settings

import android.os.Looper
import app.bot.auth.NexusWrapException
import app.db.migration.TimelineDatabaseHolder
import app.flow.FlowManager
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.list.CompositeAdapter
import app.list.CoroutineHost
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.config.dao.UserDataDao
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.explore.bean.ChannelSelectWarp
import com.lanmerex.explore.bean.ChatSelect
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.telegram.messenger.ChatObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC

class GroupSelectManager(
    private val messagesStorage: MessagesStorage,
    val messagesController: MessagesController,
) : CoroutineHost() {
    /**
     * Displayed entries in comparator order; every mutation here is followed by a sort or an
     * ordered insert, so the order always matches ChatComparator.
     */
    val adapter: NotifyingList<ChatSelect> = NotifyingList()
    /**
     * Attached to adapter in init; getHeaderInfo hands out child adapters built from it.
     */
    private val headerProvider: CompositeAdapter = CompositeAdapter()
    private val userDataDao: UserDataDao = TimelineDatabaseHolder.getDefaultDatabase()
        .userLocalConfigDao()
    /**
     * Filled by addChat, addChats and updateChatSelection while ready is false, and drained once
     * on the main dispatcher at the end of the initial load.
     */
    private val pendingParams = LinkedList<PendingParam>()
    /**
     * Only column 1 (the serialized chat) is read by loadChats; the join with dialogs keeps only
     * chats that have a dialog, newest dialog first.
     */
    private val chatQuery: String =
        "SELECT m.uid, m.data, r.date FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid ORDER BY r.date DESC"
    /**
     * Observers told when the initial load starts and ends; see addProcessListener for when they
     * are accepted.
     */
    private val processListeners: NodeList<LifecycleListener> = NodeList<LifecycleListener>()
    /**
     * Chat ids that isSelectable, canAddChat and isSelectionChanged reject; guarded by
     * synchronized(this) on every access.
     */
    private val excludedIds: HashSet<Long> = HashSet<Long>()
    private val comparator: Comparator<ChatSelect> = createComparator()

    @Volatile
    private var ready = false
    /**
     * Set by scheduleRefresh before ready, consumed once after the initial load.
     */
    private var needsRefresh = false

    @Volatile
    private var updateJob: Job? = null

    @Volatile
    private var selectedById: MutableMap<Long, ChatSelect> = ConcurrentHashMap()

    @Volatile
    private var selectedIds: Set<Long> = emptySet()

    init {
        adapter.attachAdapter(headerProvider)
        initialize()
    }

    val isReady: Boolean
        get() = ready

    val hasUpdateJob: Boolean
        get() = updateJob != null

    override fun createValue(): Any? {
        return null
    }

    /**
     * Clears every select flag, re-sorts, and notifies the list. When z is true it also saves the
     * result; the post-load path passes false because it saves afterwards anyway.
     */
    fun resetSelection(z: Boolean = true) {
        selectedIds = emptySet()

        for (aSelect in adapter) {
            val select1 = selectedById[aSelect.id]
            if (select1 != null) {
                select1.select = false
            }

            aSelect.select = false
        }

        val data = adapter.mData
        data.sortWith(comparator)
        adapter.notifyDataChanged()

        if (z) {
            this.persistSelection()
        }
    }

    fun getHeaderInfo(context: DomainContext): CompositeAdapter.ChildAdapter? {
        return headerProvider.createChildAdapter(context)
    }

    fun addExcludedId(id: Long) {
        synchronized(this) { excludedIds.add(id) }
    }

    /**
     * Returns a copy so callers can mutate it without touching selectedIds.
     */
    fun copySelectedIds(): HashSet<Long> {
        return HashSet<Long>(selectedIds)
    }

    fun isExcluded(id: Long): Boolean {
        synchronized(this) {
            return excludedIds.contains(id)
        }
    }

    /**
     * Before ready the call is queued as a non-update PendingParam; at replay it goes to
     * insertChat with addToMap false if canAddChat holds. Here isThisClient becomes withTimestamps and isRefresh
     * becomes addToMap.
     */
    fun addChat(chat: TLRPC.Chat, isThisClient: Boolean, isRefresh: Boolean) {
        if (!ready) {
            pendingParams.add(PendingParam(chat, null, isThisClient, false))
        } else {
            if (this.canAddChat(chat)) {
                this.insertChat(chat, isThisClient, isRefresh)
            }
        }
    }

    /**
     * With withTimestamps the entry gets the current time and updateSelection as its select flag;
     * otherwise it is unselected. The entry is placed at its sorted position, and when addToMap is
     * true rebuildSelectedMap re-sorts, recomputes selectedIds and saves.
     */
    fun insertChat(chat: TLRPC.Chat, withTimestamps: Boolean = false, addToMap: Boolean = true, updateSelection: Boolean = false) {
        val select = if (withTimestamps) {
            ChatSelect(
                id = chat.id,
                tlObject = chat,
                time = System.currentTimeMillis(),
                select = updateSelection,
            )
        } else {
            ChatSelect(id = chat.id, tlObject = chat, select = false)
        }
        var insertIndex = adapter.size
        val childCount = adapter.size

        // Insert before the first entry that does not sort ahead of the new one.
        for (position in 0..<childCount) {
            val existing = adapter.get(position)
            if (comparator.compare(select, existing) <= 0) {
                insertIndex = position
                break
            }
        }

        selectedById.put(chat.id, select)
        adapter.add(insertIndex, select)
        if (addToMap) {
            this.rebuildSelectedMap()
        }
    }

    /**
     * Launches the one-time load described in the overview. The lifecycle object forwards
     * start/end to processListeners and clears updateJob at the end, so hasUpdateJob is true only
     * while loading.
     */
    fun initialize() {
        // Defaults to true and is cleared right away, so the clear-all step near the end of the
        // load runs only on a load where the flag was absent or still true.
        val reInit = this.messagesController.mainSettings.getBoolean("re_init", true)

        if (reInit) {
            this.messagesController.mainSettings.edit().putBoolean("re_init", false).apply()
        }

        updateJob = this.launch(object : LifecycleListener {
            override fun onStart() {
                val listenerIterator = processListeners.iterator()

                while (listenerIterator.hasNext()) {
                    val listener = listenerIterator.next()
                    listener.onStart()
                }
            }

            override fun onEnd() {
                val listenerIterator = processListeners.iterator()

                while (listenerIterator.hasNext()) {
                    val listener = listenerIterator.next()
                    listener.onEnd()
                }

                updateJob = null

            }
        }, ErrorReporter(),
            {
                // Becomes true whenever the merged result differs from what was saved; it decides
                // whether the list is written back at the end.
                var repairedLegacyData = false
                val selectWarp: ChannelSelectWarp? =
                    JsonHelper.parseObjectAs(userDataDao.getValue("select_group"), ChannelSelectWarp::class.java)
                val selectMap = HashMap<Long, ChatSelect>()
                val nextSelectedIds = HashSet<Long>()
                val chats = loadChats()
                val chatsById = HashMap<Long, TLRPC.Chat>()
                val chatIterator = chats.iterator()

                while (chatIterator.hasNext()) {
                    val chat = chatIterator.next()
                    chatsById.put(chat.id, chat)
                }

                var orderedSelect = LinkedList<ChatSelect>()
                if (selectWarp != null) {
                    val savedList = selectWarp.list
                    if (savedList != null) {
                        // Restore the saved entries whose chats still exist.
                        for (aSelect in savedList) {
                            val id = aSelect.id
                            // Removing, not just reading, means a duplicated saved id finds
                            // nothing the second time and is dropped. Whatever remains in
                            // chatsById afterwards is the chats with no saved entry.
                            val matchedChat = chatsById.remove(id)
                            if (id == null || matchedChat == null) {
                                repairedLegacyData = true
                            } else {
                                aSelect.tlObject = matchedChat
                                orderedSelect.add(aSelect)
                                selectMap[id] = aSelect
                                if (aSelect.select) {
                                    nextSelectedIds.add(id)
                                }
                            }
                        }
                    }
                }

                // Chats still in the database but not saved are added unselected, but only those
                // the user is in and that are not min.
                for (chat in chatsById.values) {
                    if (ChatObject.isInChat(chat) && !selectMap.containsKey(chat.id) && !chat.min) {
                        val select1 = ChatSelect(chat.id, chat, null, -1L, false)
                        orderedSelect.add(select1)
                        selectMap[chat.id] = select1
                        repairedLegacyData = true
                    }
                }

                orderedSelect = LinkedList<ChatSelect>(orderedSelect.sortedWith(comparator))
                // All shared state is published and the queue is replayed on the main dispatcher,
                // the same thread runOnMainThread uses, so the UI never sees a half-built list.
                withContext(NetworkProbeManager.getStateAlias().mainDispatcher()) {
                    selectedById = ConcurrentHashMap(selectMap)
                    selectedIds = nextSelectedIds.toSet()
                    adapter.setData(orderedSelect)
                    ready = true
                    // Replay the calls that arrived before the initial load finished.
                    if (!pendingParams.isEmpty()) {
                        val pendingIterator = pendingParams.iterator()

                        while (pendingIterator.hasNext()) {
                            val param = pendingIterator.next()
                            if (param.chat != null) {
                                // isUpdate separates updateChatSelection/addChats calls (re-run
                                // through their checks) from addChat calls (inserted if canAddChat holds).
                                if (param.isUpdate) {
                                    updateChatSelection(param.chat, false)
                                } else if (canAddChat(param.chat)) {
                                    insertChat(param.chat, param.isThisClient, false)
                                }
                            }

                            if (param.chats != null) {
                                if (param.isUpdate) {
                                    addChats(param.chats)
                                } else {
                                    val chatsIterator = param.chats.iterator()

                                    while (chatsIterator.hasNext()) {
                                        val pendingChat = chatsIterator.next()
                                        insertChat(pendingChat, param.isThisClient, false)
                                    }
                                }
                            }
                        }

                        pendingParams.clear()
                        repairedLegacyData = true
                    }

                    // When every listed chat is selected on a re-init load, all selections are
                    // dropped. Example: 5 entries, 5 selected ids and reInit true means all flags
                    // are cleared and selectedIds is emptied.
                    if (reInit && selectedIds.size == selectedById.size && selectedById.size != 0) {
                        val selectIterator = adapter.iterator()

                        while (selectIterator.hasNext()) {
                            val select = selectIterator.next()
                            select.select = false
                        }

                        selectedIds = emptySet()
                        val data = adapter.mData
                        data.sortWith(createComparator())
                        adapter.notifyDataChanged()
                        repairedLegacyData = true
                    }

                    if (needsRefresh) {
                        needsRefresh = false
                        resetSelection(false)
                        repairedLegacyData = true
                    }

                    if (repairedLegacyData) {
                        persistSelection()
                    }
                }
            }
        )
    }

    /**
     * Before ready the whole list is queued as one update PendingParam. Afterwards each
     * non-excluded chat is reconciled: a listed chat the user left is removed without a rebuild,
     * and an unlisted chat the user is in (and not min) is inserted. The list is saved once if
     * anything changed.
     */
    fun addChats(chats: List<TLRPC.Chat>) {
        if (!ready) {
            pendingParams.add(PendingParam(null, chats, false, true))
        } else {
            var needsSave = false

            for (chat in chats) {
                if (this.isSelectable(chat)) {
                    if (selectedById.containsKey(chat.id)) {
                        if (!ChatObject.isInChat(chat)) {
                            this.removeChat(chat, false)
                            needsSave = true
                        }
                    } else if (ChatObject.isInChat(chat) && !chat.min) {
                        this.insertChat(chat, false)
                        needsSave = true
                    }
                }
            }

            if (needsSave) {
                this.persistSelection()
            }
        }
    }

    /**
     * True only for a ready, non-excluded, unlisted chat that the user is in and that is not min;
     * addChat inserts only when this holds.
     */
    fun canAddChat(chat: TLRPC.Chat): Boolean {
        return ready && ChatObject.isInChat(chat) && !chat.min && !selectedById.containsKey(chat.id) && !isExcluded(
            chat.id
        )
    }

    /**
     * Reconciles one chat after load: a listed chat the user left is removed with a rebuild, and
     * an unlisted chat the user is in is inserted with the given flags. Before ready it is queued
     * as an update.
     */
    fun updateChatSelection(chat: TLRPC.Chat, withTimestamps: Boolean = false, addToMap: Boolean = false) {
        if (!ready) {
            pendingParams.add(PendingParam(chat, null, withTimestamps, true))
        } else {
            if (this.isSelectable(chat)) {
                if (this.selectedById.containsKey(chat.id)) {
                    if (!ChatObject.isInChat(chat)) {
                        this.removeChat(chat)
                    }
                } else if (ChatObject.isInChat(chat)) {
                    this.insertChat(chat, withTimestamps, addToMap)
                }
            }
        }
    }

    /**
     * Copies select and userSelectTime from changes onto matching entries, then rebuilds
     * selectedIds only from entries found in changes with select true, so ids missing from changes
     * end up unselected. It re-sorts with a fresh comparator, notifies, and saves.
     */
    fun applyChangedSelections(changes: HashMap<Long, ChatSelect>) {
        val nextSelectedIds = HashSet<Long>()
        val childs = adapter.iterator()

        while (childs.hasNext()) {
            val select = childs.next()
            val changed = changes[select.id]
            val chatId = select.id
            if (chatId != null && changed != null) {
                select.select = changed.select
                select.userSelectTime = changed.userSelectTime
                if (select.select) {
                    nextSelectedIds.add(chatId)
                }
            }
        }

        this.selectedIds = nextSelectedIds
        val data = adapter.mData
        data.sortWith(createComparator())
        adapter.notifyDataChanged()
        this.persistSelection()
    }

    fun persistSelection() {
        // The list is copied on the calling thread before the launch, so later edits to adapter do
        // not change what this call writes; the entries themselves are shared.
        val selectWarp = ChannelSelectWarp(ArrayList<ChatSelect>(adapter.mData))
        launch(null, null) {
            userDataDao.insertUserSetting(UserDataSetting("select_group", JsonHelper.toJsonObject(selectWarp).toString()))
            // Runs after the write so that the reload sees the new value.
            FlowManager.loadSelectedGroupIds()
        }
    }

    /**
     * Runs the dialog-ordered query and deserializes each row's blob. A row that throws is skipped
     * and the loop goes on, so one bad row does not lose the rest; an empty table gives an empty
     * list.
     */
    fun loadChats(): MutableList<TLRPC.Chat> {
        val chats = ArrayList<TLRPC.Chat>()
        var firstFailure = true
        val query = messagesStorage.database.queryFinalized(String.format(Locale.US, this.chatQuery))

        while (query.next()) {
            try {
                val buffer = query.byteBufferValue(1)
                if (buffer != null) {
                    val chat = TLRPC.Chat.TLdeserialize(buffer, buffer.readInt32(false), false, true)
                    buffer.reuse()
                    chats.add(chat)
                }
            } catch (e: Exception) {
                // Passes each failure to MessagesStorage before any reporting.
                messagesStorage.checkSQLException(e)
                // Only the first failure of a load is reported.
                if (firstFailure) {
                    FirebaseCrashlytics.getInstance().recordException(NexusWrapException("groupselectall-$e", e))
                    firstFailure = false
                }
            }
        }

        query.dispose()

        return chats
    }

    /**
     * Accepted only while the initial load is running; the listener is started at once because the
     * load has already begun. Outside a load, or for a duplicate, the call does nothing.
     */
    fun addProcessListener(listener: LifecycleListener) {
        if (!processListeners.contains(listener) && this.hasUpdateJob) {
            listener.onStart()
            processListeners.add(listener)
        }
    }

    /**
     * Drops the chat from the map, the list and selectedIds. With refreshMap it also re-sorts,
     * recomputes and saves via rebuildSelectedMap; addChats passes false and saves once itself.
     */
    fun removeChat(chat: TLRPC.Chat, refreshMap: Boolean = true) {
        selectedById.remove(chat.id)
        adapter.removeIf { select ->
            matchesChat(
                chat,
                select
            )
        }

        if (selectedIds.contains(chat.id)) {
            val nextSelectedIds = selectedIds.toMutableSet()
            nextSelectedIds.remove(chat.id)
            selectedIds = nextSelectedIds
        }

        if (refreshMap) {
            this.rebuildSelectedMap()
        }
    }

    /**
     * Runs inline when already on the main looper, otherwise posts to the same main dispatcher the
     * load uses.
     */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke()
        } else {
            NetworkProbeManager.getStateAlias().mainDispatcher()
                .dispatch(
                    EmptyCoroutineContext,
                    Runnable { action.invoke() }
                )
        }
    }

    /**
     * Acts only on a listed chat that is currently selected. updateSelectState then re-sorts, so
     * the entry moves below the selected block.
     */
    fun deselectChat(chat: TLRPC.Chat) {
        val chatId = chat.id
        val select = selectedById[chatId]
        if (select != null && selectedIds.contains(chatId)) {
            select.select = false
            val nextSelectedIds = selectedIds.toMutableSet()
            nextSelectedIds.remove(chatId)
            selectedIds = nextSelectedIds
            this.updateSelectState(chatId, false)
        }
    }

    fun getSelectedCount(): Int {
        return selectedIds.size
    }

    fun removeProcessListener(listener: LifecycleListener) {
        processListeners.remove(listener)
    }

    /**
     * True when a ready, non-excluded chat's listing disagrees with its membership. For example, a
     * chat the user left that is still in selectedById gives true, and so does a joined, non-min
     * chat that is not listed.
     */
    fun isSelectionChanged(chat: TLRPC.Chat): Boolean {
        return ready && !isExcluded(chat.id) && (!ChatObject.isInChat(chat) && selectedById.containsKey(chat.id) || ChatObject.isInChat(
            chat
        ) && !chat.min && !selectedById.containsKey(chat.id))
    }

    /**
     * Every entry maps to itself, so applyChangedSelections keeps each flag as is and in effect
     * just recomputes selectedIds from the list, re-sorts and saves.
     */
    fun rebuildSelectedMap() {
        val rebuilt = HashMap<Long, ChatSelect>()
        for (select in adapter) {
            val id = select.id
            if (id != null) {
                rebuilt[id] = select
            }
        }
        this.applyChangedSelections(rebuilt)
    }

    /**
     * A listed, unselected chat is selected, stamped, and moved up by updateSelectState. An
     * unlisted chat is inserted as selected only if isSelectionChanged reports a
     * mismatch.
     */
    fun selectChat(chat: TLRPC.Chat) {
        val chatId = chat.id
        val select = selectedById[chatId]
        if (select != null) {
            if (!selectedIds.contains(chatId)) {
                select.select = true
                val nextSelectedIds = selectedIds.toMutableSet()
                nextSelectedIds.add(chatId)
                selectedIds = nextSelectedIds
                this.updateSelectState(chatId, true)
            }
        } else if (this.isSelectionChanged(chat)) {
            this.insertChat(chat, true, true, true)
        }
    }

    /**
     * Only the first entry with chatId is changed. Selecting stamps userSelectTime with the
     * current time, so the most recently selected chat sorts first among selected ones;
     * deselecting leaves the old stamp.
     */
    fun updateSelectState(chatId: Long, selected: Boolean) {
        val selectIterator = adapter.iterator()

        while (selectIterator.hasNext()) {
            val select = selectIterator.next()
            val id = select.id
            if (id == null || id != chatId) {
                continue
            }

            select.select = selected
            if (selected) {
                select.userSelectTime = System.currentTimeMillis()
            }
            break
        }

        this.rebuildSelectedMap()
    }

    fun removeExcludedId(id: Long) {
        synchronized(this) { excludedIds.remove(id) }
    }

    /**
     * Before ready the reset is deferred to the end of the load via needsRefresh; afterwards the
     * selection is cleared and saved at once.
     */
    fun scheduleRefresh() {
        this.runOnMainThread({
            if (!ready) {
                needsRefresh = true
                Unit
            } else {
                this.resetSelection()
                Unit
            }
        })
    }

    /**
     * Needs ready, so every check built on it fails during the initial load.
     */
    fun isSelectable(chat: TLRPC.Chat): Boolean {
        return ready && !isExcluded(chat.id)
    }

    private fun matchesChat(chat: TLRPC.Chat, select: ChatSelect): Boolean {
        val id = select.id
        return id != null && id == chat.id
    }

    companion object {
        fun createComparator(): Comparator<ChatSelect> {
            return ChatComparator()
        }
    }

    /**
     * Holds one queued call: chat for single-chat calls or chats for addChats, with isUpdate
     * telling update calls from addChat calls at replay.
     */
    data class PendingParam(
        val chat: TLRPC.Chat?,
        val chats: List<TLRPC.Chat>?,
        val isThisClient: Boolean,
        val isUpdate: Boolean,
    )

    /**
     * Reports failures of the initial load, labelled with the error's text.
     */
    private class ErrorReporter : ErrorListener {
        override fun onError(error: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(NexusWrapException("groupselect-$error", error))
        }
    }

    // Selected chats first, then by newest time (-1 means unknown and sorts last), then by title.
    private class ChatComparator : Comparator<ChatSelect> {
        /**
         * Example: when both entries are selected with userSelectTime 200 and 100,
         * 100.compareTo(200) gives -1, so the entry stamped 200 comes first. A missing title
         * counts as "#", and final ties compare title2 with title1, so titles run in descending
         * order.
         */
        override fun compare(chat1: ChatSelect, chat2: ChatSelect): Int {
            val title1 = chat1.tlObject?.title ?: "#"
            val title2 = chat2.tlObject?.title ?: "#"
            if (chat1.select && !chat2.select) {
                return -1
            } else if (!chat1.select && chat2.select) {
                return 1
            } else if (chat1.select) {
                return if (chat1.userSelectTime != -1L && chat2.userSelectTime != -1L) {
                    chat2.userSelectTime.compareTo(chat1.userSelectTime)
                } else if (chat1.userSelectTime == -1L && chat2.userSelectTime != -1L) {
                    1
                } else if (chat1.userSelectTime != -1L && chat2.userSelectTime == -1L) {
                    -1
                } else if (chat1.time != -1L && chat2.time != -1L) {
                    chat2.time.compareTo(chat1.time)
                } else if (chat1.time == -1L && chat2.time != -1L) {
                    1
                } else if (chat1.time != -1L && chat2.time == -1L) {
                    -1
                } else {
                    title2.compareTo(title1)
                }
            } else {
                return if (chat1.time != -1L && chat2.time != -1L) {
                    chat2.time.compareTo(chat1.time)
                } else if (chat1.time == -1L && chat2.time != -1L) {
                    1
                } else if (chat1.time != -1L && chat2.time == -1L) {
                    -1
                } else {
                    title2.compareTo(title1)
                }
            }
        }
    }
}
