/*
 * Keeps a per-account list of recently opened dialogs, held in memory as a copy-on-write list plus
 * an id-keyed map and saved through a DAO on the stage queue. Companion functions hand out one
 * weakly cached manager per client user id. They also read and write the display, time-limit and
 * content-filter settings that decide which entries count as recent. On construction the stored
 * list is loaded on the stage queue, entries outside the last 30 days are dropped, and the result
 * is merged on the UI thread with entries added meanwhile. Every change first updates memory,
 * then posts recentDialogUpdate, then queues the matching database write.
 */
package app.recent

import androidx.collection.LongSparseArray
import app.analytics.AnalyticsParam
import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.recent.entity.RecentDialogInfo
import com.lanmerex.recent.entity.RecentDialogInfoDao
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.DispatchQueue
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLRPC

class RecentDialogManager(
    val userId: Long,
    val accountIndex: Int
) {

    val dao: RecentDialogInfoDao = TimelineDatabaseHolder.getDatabaseForUser(userId).recentDialogInfoDao()
    val messagesController: MessagesController = MessagesController.getInstance(accountIndex)
    /**
     * The initial load and all database writes go through this queue, so they run in the order
     * they were posted.
     */
    private val queue: DispatchQueue = Utilities.stageQueue

    @Volatile
    private var dialogs = CopyOnWriteArrayList<RecentDialogInfo>()

    /**
     * Mirrors dialogs by id for quick lookups and is swapped together with it; adding an id again
     * replaces its earlier entry in both.
     */
    @Volatile
    private var dialogsById = ConcurrentHashMap<Long, RecentDialogInfo>()

    /**
     * When true at flush time, the surviving entries are cut to the first 500.
     */
    private val needsTrim = AtomicBoolean(false)
    /**
     * Collects ids from markStaleDialogs so flushPendingRemovals can drop them in one rebuild.
     */
    private val pendingRemoveIds = ConcurrentHashMap.newKeySet<Long>()
    private val flushRunnable = Runnable { flushPendingRemovals() }

    companion object {

        /**
         * A null value means the global setting has not been read yet.
         */
        private var guideFilterEnabled: Boolean? = null

        /**
         * Weak references let an unused manager be collected; the next lookup then builds a fresh
         * one, which reloads from the database.
         */
        private val weakInstances =
            ConcurrentHashMap<Long, WeakReference<RecentDialogManager>>()

        fun getInstance(): RecentDialogManager =
            getInstanceForAccount(UserConfig.selectedAccount)

        /**
         * Keyed by client user id, not account index; a lock-free read is followed by a recheck
         * under the lock, so concurrent callers for one user share a single instance.
         */
        fun getInstanceForAccount(accountIndex: Int): RecentDialogManager {
            val userId = UserConfig.getInstance(accountIndex).getClientUserId()
            val instance = weakInstances[userId]?.get()
            if (instance != null) return instance
            synchronized(weakInstances) {
                var created = weakInstances[userId]?.get()
                if (created == null) {
                    created = RecentDialogManager(userId, accountIndex)
                    weakInstances[userId] = WeakReference(created)
                }
                return created
            }
        }

        fun isListShown(): Boolean =
            isListShownForAccount(UserConfig.selectedAccount)

        fun isListShownForAccount(accountIndex: Int): Boolean =
            MessagesController.getInstance(accountIndex).getMainSettings()
                .getBoolean("show_list", false)

        fun setListShown(shown: Boolean) {
            val controller = MessagesController.getInstance(UserConfig.selectedAccount)
            controller.getMainSettings().edit()
                .putBoolean("show_list", shown)
                .apply()
            // The settings value is written before the selected account's recent filter is added
            // or removed.
            if (shown) controller.addRecentFilter() else controller.removeRecentFilter()
        }

        fun getTimeLimitDays(): Int =
            MessagesController.getInstance(UserConfig.selectedAccount).getMainSettings()
                .getInt("recent_dialog_time_limt", 7)

        fun setTimeLimit(days: Int) {
            val controller = MessagesController.getInstance(UserConfig.selectedAccount)
            controller.getMainSettings().edit()
                .putInt("recent_dialog_time_limt", days)
                .apply()
            controller.resetRecentFilter()
        }

        fun getContentLimit(): Int =
            MessagesController.getInstance(UserConfig.selectedAccount).getMainSettings()
                .getInt("recent_dialog_content_limt", 15)

        /**
         * Only the low four bits are stored, so 0x1F is saved as 0xF; the default of 15 enables
         * all four kinds.
         */
        fun setContentLimit(flags: Int) {
            val controller = MessagesController.getInstance(UserConfig.selectedAccount)
            controller.getMainSettings().edit()
                .putInt("recent_dialog_content_limt", flags and 0xf)
                .apply()
            controller.resetRecentFilter()
        }

        /**
         * The first call reads the global flag, which defaults to true; later calls return the
         * cached value without reading settings again.
         */
        fun isGuideFilterEnabled(): Boolean {
            val cached = guideFilterEnabled
            if (cached != null) return cached
            val value =
                MessagesController.getGlobalMainSettings().getBoolean("guide_filter_list", true)
            guideFilterEnabled = value
            return value
        }

        fun resetGuideFilterFlag() {
            // Both the cache and the stored value become false, so later checks skip the settings
            // read.
            guideFilterEnabled = false
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean("guide_filter_list", false)
                .apply()
        }

        // Content flags: 1 = contacts, 2 = other users, 4 = groups, 8 = bots
        fun matchesContentFilter(dialog: TLRPC.Dialog, messagesController: MessagesController): Boolean {
            // Bots are checked before contact status, so a bot in contacts needs bit 8. With flags
            // 5, a non-contact user fails. An unknown user or chat always fails.
            val flags = getContentLimit()
            if (DialogObject.isUserDialog(dialog.id)) {
                val user = messagesController.getUser(dialog.id) ?: return false
                if (user.bot) return (flags and 8) != 0
                return if (user.contact) (flags and 1) != 0
                else (flags and 2) != 0
            }
            // Chat ids are negated dialog ids; broadcast channels never match, and other chats
            // need bit 4.
            val chat = messagesController.getChat(-dialog.id) ?: return false
            return !ChatObject.isChannelAndNotMegaGroup(chat) && (flags and 4) != 0
        }

        /**
         * Resolves the user or chat the same way as matchesContentFilter but ignores the flags.
         */
        fun isDialogResolvable(dialog: TLRPC.Dialog, messagesController: MessagesController): Boolean {
            if (DialogObject.isUserDialog(dialog.id)) return messagesController.getUser(dialog.id) != null
            val chat = messagesController.getChat(-dialog.id) ?: return false
            return !ChatObject.isChannelAndNotMegaGroup(chat)
        }
    }

    init {
        // On the stage queue the load runs now and only the swap goes to the UI thread; otherwise
        // the whole load is posted. Until the swap, both collections are empty, so isRecentDialog
        // returns false.
        if (Thread.currentThread() == queue) {
            val loaded = loadRecentList()
            AndroidUtilities.runOnUIThread {
                replaceDialogs(mergeWithCurrent(loaded))
                if (UserConfig.selectedAccount == accountIndex) messagesController.updateRecentFilter()
            }
        } else {
            queue.postRunnable { loadOnUiThread(this) }
        }
    }

    fun mergeWithCurrent(loaded: Collection<RecentDialogInfo>): LinkedList<RecentDialogInfo> {
        val current = dialogs
        val currentIds = current.mapTo(HashSet()) { it.id }
        val merged = LinkedList(loaded.filter { it.id !in currentIds })
        merged.addAll(current)
        return merged
    }

    fun markStaleDialogs(dialogsDict: LongSparseArray<*>) {
        // Day numbers are epoch days. With today at 20000, entries from day 19969 or from day
        // 20001 are marked, while day 19970 is kept.
        val nowDays = System.currentTimeMillis() / 86400000L
        val earliestDay = nowDays - 30
        dialogs.forEach { info ->
            val dayStamp = info.time / 86400000L
            if (dayStamp < earliestDay || dayStamp > nowDays) {
                pendingRemoveIds.add(info.id)
            }
        }
        // Runs the flush directly on the calling thread rather than posting it.
        flushRunnable.run()
    }

    fun isRecentDialog(dialog: TLRPC.Dialog): Boolean {
        // With a 7-day limit and today at day 20000, entries from days 19993 to 20000 inclusive
        // pass, as long as the dialog still matches the content filter.
        val item = dialogsById[dialog.id] ?: return false
        if (!matchesContentFilter(dialog, messagesController)) return false
        val limitDays = getTimeLimitDays()
        val nowDays = System.currentTimeMillis() / 86400000L
        val thenDays = item.time / 86400000L
        return thenDays in (nowDays - limitDays)..nowDays
    }

    fun countUnreadDialogs(unreadMap: LongSparseArray<Int>): AnalyticsParam {
        var total = 0
        var archived = 0
        for (info in dialogs) {
            // Entries whose dialog is unknown to the controller are skipped; archived counts
            // unread, unmuted dialogs in folder 1.
            val dialog = messagesController.getDialog(info.id) ?: continue
            if (unreadMap.get(dialog.id, 0) > 0 &&
                !messagesController.isDialogMuted(dialog.id, 0L)
            ) {
                total++
                if (dialog.folder_id == 1) archived++
            }
        }
        return AnalyticsParam(total, archived)
    }

    fun addDialog(dialogId: Long) {
        val dialog = messagesController.getDialog(dialogId) ?: return
        // The notification goes to the selected account, which may not be this manager's account.
        if (!isDialogResolvable(dialog, messagesController)) return
        val item = RecentDialogInfo(dialogId, System.currentTimeMillis())
        if (dialogsById.containsKey(dialogId)) replaceDialogs(dialogs.filter { it.id != dialogId })
        dialogs.add(item)
        dialogsById[item.id] = item
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.recentDialogUpdate)
        queue.postRunnable { updateDatabase(this, item) }
    }

    fun removeDialog(dialogId: Long) {
        // Both collections are rebuilt without the id before the row is deleted from the database.
        if (!dialogsById.containsKey(dialogId)) return
        replaceDialogs(dialogs.filter { it.id != dialogId })
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.recentDialogUpdate)
        queue.postRunnable { deleteDatabaseById(this, dialogId) }
    }

    fun loadRecentList(): LinkedList<RecentDialogInfo> {
        // Reads the DAO on the calling thread. If any row falls outside the 30-day window, the
        // table is rewritten with the kept rows so later loads skip the check.
        val stored = dao.getAll()
        val nowDays = System.currentTimeMillis() / 86400000L
        val earliestDay = nowDays - 30
        var dirty = false
        val filtered = stored.filter { info ->
            val dayStamp = info.time / 86400000L
            val accepted = dayStamp >= earliestDay && dayStamp <= nowDays
            if (!accepted) dirty = true
            accepted
        }
        if (dirty) {
            dao.deleteAllData()
            dao.updateAllData(filtered)
        }
        return LinkedList(filtered)
    }

    fun replaceDialogs(items: Collection<RecentDialogInfo>) {
        dialogs = CopyOnWriteArrayList(items)
        dialogsById = ConcurrentHashMap<Long, RecentDialogInfo>(items.size).apply { items.forEach { put(it.id, it) } }
    }

    private fun flushPendingRemovals() {
        if (pendingRemoveIds.isEmpty()) return
        // A HashSet copy gives fast membership checks while the survivors keep their original
        // order.
        val removing = HashSet(pendingRemoveIds)
        val survivors = dialogs.filterNotTo(ArrayList()) { it.id in removing }
        // When a trim was requested, keep only the first 500 entries
        if (needsTrim.get() && survivors.size > 500) {
            survivors.subList(500, survivors.size).clear()
        }
        // The trim flag and the pending ids are reset after every non-empty flush.
        needsTrim.set(false)
        pendingRemoveIds.clear()
        replaceDialogs(survivors)
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.recentDialogUpdate)
        // The database is replaced wholesale with the survivors, in the same order as memory.
        queue.postRunnable { rewriteDatabase(this, survivors) }
    }
}

private fun loadOnUiThread(manager: RecentDialogManager) {
    // Posted from init to the stage queue, so the DAO read happens there and only the result moves
    // to the UI thread.
    val result = manager.loadRecentList()
    AndroidUtilities.runOnUIThread { applyLoadedList(manager, result) }
}

private fun applyLoadedList(manager: RecentDialogManager, result: LinkedList<RecentDialogInfo>) {
    manager.replaceDialogs(manager.mergeWithCurrent(result))
    // The recent filter is refreshed only if this manager's account is still the selected one.
    if (UserConfig.selectedAccount == manager.accountIndex) manager.messagesController.updateRecentFilter()
}

private fun rewriteDatabase(manager: RecentDialogManager, items: ArrayList<RecentDialogInfo>) {
    // A full delete followed by a bulk insert; the list is copied before it is handed to the DAO.
    manager.dao.deleteAllData()
    manager.dao.updateAllData(ArrayList(items))
}

private fun updateDatabase(manager: RecentDialogManager, item: RecentDialogInfo) {
    // Writes the single row added by addDialog.
    manager.dao.update(item)
}

private fun deleteDatabaseById(manager: RecentDialogManager, id: Long) {
    // Removes the row dropped by removeDialog.
    manager.dao.deleteDataById(id)
}
