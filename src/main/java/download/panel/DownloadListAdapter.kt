/*
 * Keeps two list sections, items still downloading (section 0) and finished items (section 1), in
 * step with a per-account download manager for one media page. reload() rebuilds both queues from
 * the manager's lists, drops items hidden by the page type or genre filter, and registers the
 * adapter for global and state events. Each later download event loads the shared ItemUpdater with
 * an item and an event code, then visits one section, which edits the queue and sends matching row
 * notifications to the observer. The page type has to be set once through setDownloadType before
 * later sort or genre changes are saved to settings.
 */
package download.panel

import androidx.recyclerview.widget.RecyclerView
import app.explore.viewmodel.AbstractLoader
import app.explore.viewmodel.LoadListener
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
import com.lanmerex.download.DownloadQueue
import section.Section
import section.SectionAdapter
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

class DownloadListAdapter(private var callback: LoadListener?) : AbstractLoader(),
    DownloadManager.DownloadListener, DownloadManager.StateListener {
    /**
     * Read once at construction, so every manager lookup here stays on the account selected when
     * the adapter was created.
     */
    private val account = UserConfig.selectedAccount
    private val sections: SectionAdapter = SectionAdapter()
    private val updater = ItemUpdater()
    /**
     * Gates reload(): it becomes true only after a load succeeds, and it is cleared when the
     * filter changes or the pause state changes so that the next reload() runs again.
     */
    private var loading = false
    /**
     * Set by setDownloadType; until then, sort and genre changes only update the fields and are
     * neither saved nor reloaded.
     */
    private var initialized = false
    /**
     * Tracks whether the global listener is registered, so reload() adds it at most once and
     * unregisterListeners() removes it only if it was added.
     */
    private var registered = false
    /**
     * True only while the reload() body runs, and reported through isRefreshing().
     */
    private var refreshing = false
    private var listening = false
    private var downloadType = 0
    private var sortOrder = 138
    private var settingsEnabled = true
    private var genreFilter = 64

    /**
     * Both branches clear loading. A pause also forces a full reload right away, while a resume
     * leaves the next reload() free to run.
     */
    override fun onStateChanged(pause: Boolean) {
        if (pause) {
            loading = false
            reload(true)
        } else {
            loading = false
        }
    }

    fun getDownloadType(): Int {
        return downloadType
    }

    /**
     * Works as a single reused visitor: callers set the item and the event code, then call
     * visitItemById. Because applyUpdate clears the pending item after every visit, each event
     * must set it again before visiting.
     */
    inner class ItemUpdater : SectionAdapter.Visitor {
        private var eventType = 0
        private var pendingInfo: DownloadInfo? = null
        private var pendingList: MutableList<DownloadInfo>? = null
        override fun visit(
            section: Section,
            observer: RecyclerView.AdapterDataObserver
        ): Boolean {
            return applyUpdate(section as DownloadQueue, observer)
        }

        // Position 0 of a section is its header; payload 11 refreshes the header.
        fun applyUpdate(target: DownloadQueue, observer: RecyclerView.AdapterDataObserver): Boolean {
            when (eventType) {
                // Handles a new download. When the section was empty, the header and the first row
                // appear together as two rows at 0. Otherwise any extra row at position 1 is
                // removed, the header is refreshed and the row is inserted at its sorted position.
                // The notify flag stays on only if it was already on and the new item's state is
                // 0.
                6 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val previousSize = target.count
                        val position = target.insertSorted(pendingInfo)
                        target.notifyEnabled = target.notifyEnabled && pendingInfo.downloadState() == 0
                        if (position >= 0) {
                            if (previousSize == 0) {
                                observer.onItemRangeInserted(0, 2)
                            } else {
                                if (target.hasExtraItem) {
                                    target.hasExtraItem = false
                                    observer.onItemRangeRemoved(1, 1)
                                }
                                observer.onItemRangeChanged(0, 1, 11)
                                observer.onItemRangeInserted(position, 1)
                            }
                        }
                    }
                }

                // Handles a cancelled download: the row stays in place. The notify flag is
                // recomputed from isIdle(), and both the header and the row are redrawn with
                // payload 1.
                1 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val position = target.positionOf(pendingInfo)
                        if (position >= 0) {
                            target.notifyEnabled = target.isIdle()
                            observer.onItemRangeChanged(0, 1, 11)
                            observer.onItemRangeChanged(position, 1, 1)
                        }
                    }
                }

                // Handles removal on success. If the queue becomes empty, both the header and the
                // row are removed (two rows from 0). Otherwise the header is refreshed and only
                // the row is removed.
                4 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val position = target.removeDownload(pendingInfo)
                        if (position >= 0) {
                            target.notifyEnabled = target.isIdle()
                            if (target.count == 0) {
                                observer.onItemRangeRemoved(0, 2)
                            } else {
                                observer.onItemRangeChanged(0, 1, 11)
                                observer.onItemRangeRemoved(position, 1)
                            }
                        }
                    }
                }

                // Handles insertion into the finished section. It matches case 6 except that the
                // notify flag is left unchanged.
                5 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val previousSize = target.count
                        val position = target.insertSorted(pendingInfo)
                        if (position >= 0) {
                            if (previousSize == 0) {
                                observer.onItemRangeInserted(0, 2)
                            } else {
                                if (target.hasExtraItem) {
                                    target.hasExtraItem = false
                                    observer.onItemRangeRemoved(1, 1)
                                }
                                observer.onItemRangeChanged(0, 1, 11)
                                observer.onItemRangeInserted(position, 1)
                            }
                        }
                    }
                }

                // Handles progress: the header is redrawn only on the first progress event after
                // the notify flag was on, because the flag is switched off then. Later ticks
                // redraw just the row with payload 3.
                3 -> {
                    val pendingInfo = this.pendingInfo
                    if (pendingInfo != null) {
                        val position = target.positionOf(pendingInfo)
                        if (position >= 0) {
                            if (target.notifyEnabled) {
                                target.notifyEnabled = false
                                observer.onItemRangeChanged(0, 1, 11)
                            }
                            observer.onItemRangeChanged(position, 1, 3)
                        }
                    }
                }

                2 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val position = target.positionOf(pendingInfo)
                        if (position >= 0) {
                            target.notifyEnabled = target.isIdle()
                            observer.onItemRangeChanged(0, 1, 11)
                            observer.onItemRangeChanged(position, 1, 2)
                        }
                    }
                }

                // Handles a re-sort by removing the item and inserting it again. If it cannot go
                // back in, this is treated as a plain removal. If it lands at a different index,
                // the whole list refreshes. If it lands at the same index, no notification is
                // sent.
                9 -> {
                    val pendingInfo = pendingInfo
                    if (pendingInfo != null) {
                        val removedPosition = target.removeDownload(pendingInfo)
                        if (removedPosition >= 0) {
                            val insertedPosition = target.insertSorted(pendingInfo)
                            if (insertedPosition < 0) {
                                if (target.count == 0) {
                                    observer.onItemRangeRemoved(0, 2)
                                } else {
                                    observer.onItemRangeChanged(0, 1, 11)
                                    observer.onItemRangeRemoved(removedPosition, 1)
                                }
                            } else if (removedPosition != insertedPosition) {
                                observer.onChanged()
                            }
                        }
                    }
                }

                10 -> {
                    observer.onChanged()
                }

                // Applies the current sort order to the finished queue, and refreshes everything
                // only when setSortMode reports a change.
                8 -> {
                    if (target.setSortMode(getSortOrder())) {
                        observer.onChanged()
                    }
                }

                12 -> {
                    val pendingInfo = this.pendingInfo
                    if (pendingInfo != null) {
                        val position = target.positionOf(pendingInfo)
                        if (position >= 0) {
                            target.notifyEnabled = target.isIdle()
                            observer.onItemRangeChanged(0, 1, 11)
                            observer.onItemRangeChanged(position, 1, 1)
                        }
                    }
                }
            }
            // Clears the pending state after every event, including codes with no branch, so a
            // stale item is never applied by a later visit.
            this.pendingInfo = null
            this.pendingList = null
            return true
        }

        fun setPendingInfo(info: DownloadInfo?) {
            pendingInfo = info
        }

        fun setEventType(type: Int) {
            eventType = type
        }
    }

    // True when the completed section is empty only because the genre filter hides its items.
    fun hasPendingItems(queue: DownloadQueue): Boolean {
        // Only the finished section under a genre filter other than the default 64 can qualify.
        if (queue.category != 1 || genreFilter == 64) {
            return false
        }
        val downloadManager = DownloadManager.getInstance(account)
        val finishedList = downloadManager.finishedList
        // A non-empty queue or an empty finished list means nothing is hidden just by the genre.
        if (queue.size() != 0 || finishedList.isEmpty()) {
            return false
        }
        val values = finishedList.iterator()
        while (values.hasNext()) {
            // Any finished item that passes the page-type filter must have been dropped by the
            // genre filter, because the queue is empty.
            if (!matchesDownloadType(values.next())) {
                return true
            }
        }
        return false
    }

    /**
     * Removes each listener only if reload() added it. A later reload() registers both again.
     */
    fun unregisterListeners() {
        if (registered) {
            val downloadManager = DownloadManager.getInstance(account)
            downloadManager.removeGlobalListener(this)
            registered = false
        }
        if (listening) {
            listening = false
            val downloadManager = DownloadManager.getInstance(account)
            downloadManager.removeStateListener(this)
        }
    }

    // Returns true when the item is hidden by the current page type.
    fun matchesDownloadType(info: DownloadInfo): Boolean {
        var result = false
        // Page type 0, or any unknown type, hides nothing. For example, type 1 hides every item
        // whose mediaType() is not 2, and type 3 hides media types 1, 2, 6 and 7.
        when (downloadType) {
            1 -> result = info.mediaType() != 2
            2 -> result = info.mediaType() != 1
            3 -> {
                val mediaType = info.mediaType()
                result = mediaType == 1 || mediaType == 2 || mediaType == 6 || mediaType == 7
            }
            4 -> result = info.mediaType() != 6
            5 -> result = info.mediaType() != 7
        }
        return result
    }

    fun getGenreFilter(): Int {
        return genreFilter
    }

    // Returns true when the item is hidden by the current genre filter.
    fun matchesGenre(info: DownloadInfo): Boolean {
        var result = false
        // Compares mediaType(true) with the single type kept by each filter. For example, 65 keeps
        // only type 1 and 71 keeps only type 0. Filter 64, or any unknown value, hides nothing.
        when (genreFilter) {
            65 -> result =
                info.mediaType(true) != 1

            66 -> result =
                info.mediaType(true) != 2

            67 -> result =
                info.mediaType(true) != 3

            68 -> result =
                info.mediaType(true) != 4

            69 -> result =
                info.mediaType(true) != 5

            70 -> result =
                info.mediaType(true) != 8

            71 -> result =
                info.mediaType(true) != 0
        }
        return result
    }

    fun getSections(): SectionAdapter {
        return sections
    }

    fun getSortOrder(): Int {
        return sortOrder
    }

    fun reload(force: Boolean = false) {
        // Skips the work when a load has already succeeded, unless force is set.
        if (!loading || force) {
            callback?.onStart()
            refreshing = true
            var error: Throwable? = null
            try {
                // Reports a null error at the end when loading succeeds. A non-null error is
                // passed only after a failure.
                val downloadManager = DownloadManager.getInstance(account)
                if (!listening) {
                    listening = true
                    downloadManager.addStateListener(this)
                }
                // The downloading queue is always built with sort order 138, whatever sortOrder
                // holds. Only the finished queue follows the chosen order.
                val downloadingQueue = DownloadQueue(
                    0,
                    downloadType,
                    138,
                    LocaleController.getString("TitleDownloading", R.string.TitleDownloading)
                )
                val downloadingList = downloadManager.downloadingList
                val values = downloadingList.iterator()
                while (values.hasNext()) {
                    val next = values.next()
                    // Active downloads are filtered by page type only. Finished items below are
                    // also filtered by genre.
                    if (matchesDownloadType(next)) {
                        continue
                    }
                    downloadingQueue.insertSorted(next)
                }
                downloadingQueue.notifyEnabled = downloadingQueue.isIdle()
                val downloadedQueue = DownloadQueue(
                    1,
                    downloadType,
                    sortOrder,
                    LocaleController.getString("TitleDownloaded", R.string.TitleDownloaded)
                )
                val finishedList = downloadManager.finishedList
                val values2 = finishedList.iterator()
                while (values2.hasNext()) {
                    val next2 = values2.next()
                    if (matchesDownloadType(next2) || matchesGenre(next2)) {
                        continue
                    }
                    downloadedQueue.insertSorted(next2)
                }
                // Marks the finished queue with an extra row when the genre filter alone left it
                // empty.
                downloadedQueue.hasExtraItem = hasPendingItems(downloadedQueue)
                // The new sections replace the old ones in a fixed order, downloading first, so
                // the section indexes 0 and 1 used by the visitors match.
                if (!sections.isEmpty()) {
                    sections.clear()
                }
                sections.addSection(downloadingQueue)
                sections.addSection(downloadedQueue)
                if (!registered) {
                    registered = true
                    downloadManager.addGlobalListener(this)
                }
                loading = true
            } catch (e: Throwable) {
                error = e
                // After a failure no sections remain, and loading stays false, so the next
                // reload() tries again.
                sections.clear()
            }
            refreshing = false
            callback?.onError(error)
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    override fun isRefreshing(): Boolean {
        return refreshing
    }

    // Index of the section that shows the item: 1 once it has finished downloading, else 0.
    fun getDownloadingFlag(info: DownloadInfo): Int {
        // For example, an item whose downloadState() is 2 maps to section 1, and any other state
        // maps to section 0.
        return if (info.downloadState() == 2) 1 else 0
    }

    override fun onDownloadInfoUpdate(downloadInfo: DownloadInfo, eventType: Int) {
        when (eventType) {
            // Update event 1 matters only under sort order 139, where the item may need to move.
            // It becomes a remove-and-reinsert (code 9).
            1 -> {
                if (sortOrder != 139) {
                    return
                }
                updater.setPendingInfo(downloadInfo)
                updater.setEventType(9)
            }

            2 -> {
                updater.setPendingInfo(downloadInfo)
                updater.setEventType(12)
            }

            else -> {
                updater.setPendingInfo(downloadInfo)
                updater.setEventType(10)
            }
        }
        sections.visitItemById(getDownloadingFlag(downloadInfo), updater)
    }

    fun setGenreFilter(genre: Int) {
        if (genreFilter != genre) {
            genreFilter = genre
            // Before setDownloadType finishes, the value is only stored. Afterwards it is saved
            // for the current page type, and the list reloads because loading is cleared first.
            if (settingsEnabled && initialized) {
                setGenre(downloadType, genre)
                loading = false
                reload()
            }
        }
    }

    fun setSortOrder(order: Int) {
        if (sortOrder != order) {
            sortOrder = order
            // Unlike a genre change, a sort change only re-sorts the finished section in place,
            // without a reload.
            if (settingsEnabled && initialized) {
                setSort(downloadType, order)
                rebuildSections()
            }
        }
    }

    /**
     * Visits only section 1, because the downloading queue keeps its fixed order.
     */
    fun rebuildSections() {
        updater.setEventType(8)
        sections.visitItemById(1, updater)
    }

    companion object {

        /**
         * Reads the saved genre for a page type. When nothing is saved it falls back to 64, the
         * value hasPendingItems treats as no filter.
         */
        fun getGenre(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(buildPrefKey(type, "genre"), 64)
        }

        fun getSort(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(buildPrefKey(type, "sort"), 138)
        }

        fun getView(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(buildPrefKey(type, "view"), 277)
        }

        /**
         * Builds the settings key from the page type, for example type 3 and "sort" give
         * "download_file_sort". Type 0 and unknown types share the "download_all_" keys.
         */
        fun buildPrefKey(type: Int, key: String): String {
            return when (type) {
                1 -> "download_video_${key}"
                2 -> "download_picture_${key}"
                3 -> "download_file_${key}"
                4 -> "download_music_${key}"
                5 -> "download_voice_${key}"
                else -> "download_all_${key}"
            }
        }

        /**
         * Saves immediately in memory through apply(). The disk write happens in the background.
         */
        fun setSort(type: Int, value: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(buildPrefKey(type, "sort"), value).apply()
        }

        fun setGenre(type: Int, value: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(buildPrefKey(type, "genre"), value).apply()
        }

        fun setView(type: Int, value: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(buildPrefKey(type, "view"), value).apply()
        }
    }

    /**
     * Runs only once. Because initialized is still false, the loaded sort and genre values are
     * stored without being written back or starting a reload.
     */
    fun setDownloadType(type: Int) {
        if (initialized) {
            return
        }
        downloadType = type
        setSortOrder(getSort(type))
        setGenreFilter(getGenre(type))
        initialized = true
    }

    /**
     * Searches each section in turn and removes the item from the first queue that holds it.
     * sectionOffset adds up the totalSize() of the sections skipped, so that adapter positions are
     * absolute.
     */
    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        val sectionValues = sections.sectionIterator()
        var queue: DownloadQueue?
        var position = -1
        var sectionOffset = 0

        while (true) {
            if (!sectionValues.hasNext()) {
                queue = null
                break
            }
            queue = sectionValues.next() as DownloadQueue
            position = queue.removeDownload(downloadInfo)
            if (position >= 0) {
                // An emptied section also loses its header at position 0.
                position = if (queue.count != 0) position else 0
                break
            }
            sectionOffset += queue.count
        }

        if (position < 0) {
            return
        }
        val adapter = sections.getAdapter() ?: return
        if (queue == null) {
            return
        }
        // When the finished section is emptied only by the genre filter, its header stays and the
        // row after it is replaced by the extra row. Otherwise an emptied section loses two
        // rows starting at its header.
        if (queue.count == 0) {
            if (queue.category == 1 && hasPendingItems(queue)) {
                queue.hasExtraItem = true
                adapter.notifyItemRangeRemoved(sectionOffset + 1, 1)
                adapter.notifyItemRangeInserted(sectionOffset + 1, 1)
            } else {
                adapter.notifyItemRangeRemoved(sectionOffset + position, 2)
            }
        } else {
            adapter.notifyItemRangeRemoved(sectionOffset + position, 1)
        }
    }

    /**
     * Applies failures to the downloading section only, with code 1 for a cancel and code 2 for
     * any other failure.
     */
    override fun onDownloadFailed(downloadInfo: DownloadInfo, cancelled: Boolean) {
        updater.setPendingInfo(downloadInfo)
        updater.setEventType(if (cancelled) 1 else 2)
        sections.visitItemById(0, updater)
    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
        updater.setPendingInfo(downloadInfo)
        updater.setEventType(3)
        sections.visitItemById(0, updater)
    }

    /**
     * Moves the item in two visits: first it is removed from section 0, then, if no filter hides
     * it, it is inserted into section 1. The item is set again because the first visit cleared it.
     */
    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        updater.setPendingInfo(downloadInfo)
        updater.setEventType(4)
        sections.visitItemById(0, updater)
        if (matchesDownloadType(downloadInfo) || matchesGenre(downloadInfo)) {
            return
        }
        updater.setPendingInfo(downloadInfo)
        updater.setEventType(5)
        sections.visitItemById(1, updater)
    }

    /**
     * Items hidden by the current filters are ignored. Others go to the section that matches their
     * state, so an already finished item is inserted directly into section 1.
     */
    override fun onNewDownload(downloadInfo: DownloadInfo) {
        if (matchesDownloadType(downloadInfo) || getDownloadingFlag(downloadInfo) == 1 && matchesGenre(downloadInfo)) {
            return
        }
        updater.setPendingInfo(downloadInfo)
        updater.setEventType(6)
        sections.visitItemById(getDownloadingFlag(downloadInfo), updater)
    }
}
