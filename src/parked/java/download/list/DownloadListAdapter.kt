/*
 * Builds and maintains a two-section list model of active and finished downloads for a
 * RecyclerView, filtered by a file type and, for finished items only, a genre. reload() asks
 * ForwardRestrictionChecker for both lists, filters them into two DownloadQueue sections, and
 * swaps them into the SectionAdapter. Afterwards the checker's listener callbacks reuse one
 * ItemChangeDispatcher: each callback sets an action and a target, then visits a single section so
 * only the affected rows are notified. Per-category sort and genre choices are stored in the
 * global settings through the DownloadPrefs companion. initWithCategory must run before the first
 * reload so the stored filters apply.
 */
package download.list

import androidx.recyclerview.widget.RecyclerView
import app.section.Section
import app.section.SectionAdapter
import obnevik.LoadCallback
import obnevik.ObneVikAdapter
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadQueue
import com.lanmerex.download.ForwardRestrictionChecker
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

/**
 * Data source for the download list screen.
 *
 * Hosts two [DownloadQueue] sections (active downloads / completed downloads) inside a single
 * [SectionAdapter]. Listens to [ForwardRestrictionChecker] events and incrementally patches the
 * sections (insert / remove / move / partial-change). A genre change reloads the whole data set;
 * a sort-order change re-sorts the downloaded section.
 */
class DownloadListAdapter(
    private var callback: LoadCallback?
) : ObneVikAdapter(), ForwardRestrictionChecker.DownloadChangeListener,
    ForwardRestrictionChecker.DownloadStateListener {

    // ---- bindings ----

    private val accountId: Int = UserConfig.selectedAccount
    /**
     * Holds exactly two sections once a load succeeds: index KEY_DOWNLOADING first, then
     * KEY_FINISHED. visitAt relies on that order.
     */
    private val items = SectionAdapter()

    // ---- mutable state / flags ----

    private var loading = false
    /**
     * Set only at the end of a successful build. While it is true, reload() without async=true
     * returns at once.
     */
    private var loaded = false
    private var initialized = false
    /**
     * setGenre and setSortOrder save and refresh only while this and initialized are both true.
     * Before that they only store the value.
     */
    private var persistPrefs = true

    /**
     * Defaults until initWithCategory replaces them: all file types, all genres, sorted by finish
     * time.
     */
    private var ftype: Int = mediaTypeAll
    private var genre: Int = genreAll
    private var sortOrder: Int = sortFinishTime

    /**
     * These flags keep the adapter registered with the checker at most once each.
     * unregisterObservers clears them, so a later reload registers again.
     */
    private var registeredObserver = false
    private var registeredListener = false

    /** Reusable visitor; [ItemChangeDispatcher.dispatch] resets its state after each run. */
    private val pendingChange = ItemChangeDispatcher()

    fun getItems(): SectionAdapter = items
    fun getFileType(): Int = ftype
    fun getGenre(): Int = genre
    fun getSortOrder(): Int = sortOrder
    fun isLoaded(): Boolean = loaded
    fun isLoading(): Boolean = loading

    // ---- filter helpers ----

    /**
     * The downloaded section becomes "empty" — and shows a placeholder — when the active genre
     * filter hides every item even though downloaded items of the current file type exist.
     */
    private fun isSectionEmpty(queue: DownloadQueue): Boolean {
        // Returns false for the active section, for genreAll, for a non-empty queue and when
        // nothing is downloaded. Only a genre that hides everything can make the section empty
        // here.
        if (queue.key != KEY_FINISHED || genre == genreAll) return false
        val all = ForwardRestrictionChecker.get(accountId).getDownloaded()
        if (queue.getDownloadCount() != 0 || all.isEmpty()) return false
        // Example: ftype is mediaTypeVideo, genre is 65, the finished queue is empty and one
        // downloaded video exists. The video passes the file-type check, so the method returns
        // true and a placeholder is shown.
        for (d in all) {
            if (!isFilteredOutByFileType(d)) return true
        }
        return false
    }

    /** True when [d] should be hidden by the current ftype filter. */
    private fun isFilteredOutByFileType(d: DownloadInfo): Boolean = when (ftype) {
        // For single-type categories, an item is hidden unless its mediaType() equals the
        // category's value. mediaTypeAll falls to else and hides nothing.
        mediaTypeVideo -> d.mediaType() != MEDIA_TYPE_VIDEO
        mediaTypePhoto -> d.mediaType() != MEDIA_TYPE_PHOTO
        // The file category works the other way round: it hides audio, voice, photo and video, and
        // keeps every other mediaType() value.
        mediaTypeFile -> {
            val t = d.mediaType()
            t == MEDIA_TYPE_AUDIO || t == MEDIA_TYPE_VOICE ||
                t == MEDIA_TYPE_PHOTO || t == MEDIA_TYPE_VIDEO
        }

        mediaTypeMusic -> d.mediaType() != MEDIA_TYPE_AUDIO
        mediaTypeVoice -> d.mediaType() != MEDIA_TYPE_VOICE
        else -> false
    }

    /** True when [d] should be hidden by the active genre filter; each genre keeps one mediaType(true) value. */
    private fun isFilteredOutByGenre(d: DownloadInfo): Boolean = when (genre) {
        // Any genre outside 65–71, genreAll included, hides nothing.
        65 -> d.mediaType(true) != 1
        66 -> d.mediaType(true) != 2
        67 -> d.mediaType(true) != 3
        68 -> d.mediaType(true) != 4
        69 -> d.mediaType(true) != 5
        70 -> d.mediaType(true) != 8
        71 -> d.mediaType(true) != 0
        else -> false
    }

    /** Maps DownloadInfo to its target section index (0 = active, 1 = finished). */
    private fun sectionForKey(d: DownloadInfo): Int =
        if (d.downloadState() == 2) KEY_FINISHED else KEY_DOWNLOADING

    /**
     * Only the finished section is re-sorted. The active section is always built with
     * sortFinishTime.
     */
    private fun dispatchSortChange() {
        pendingChange.action = ITEM_CHANGE_SORT
        items.visitAt(KEY_FINISHED, pendingChange)
    }

    /**
     * Both branches mark the data stale, but only status=true rebuilds at once. async=true gets
     * past the loaded guard in reload.
     */
    override fun onRefreshRequest(status: Boolean) {
        if (status) {
            loaded = false
            reload(true)
        } else {
            loaded = false
        }
    }

    // ---- public API ----

    fun unregisterObservers() {
        // Each flag is cleared before its unregister call, so repeated calls do nothing.
        if (registeredObserver) {
            registeredObserver = false
            ForwardRestrictionChecker.get(accountId).unregisterObserver(this)
        }
        if (registeredListener) {
            registeredListener = false
            ForwardRestrictionChecker.get(accountId).unregisterListener(this)
        }
    }

    /** Builds the two-section data set and reports the outcome to [callback]. */
    fun reload(async: Boolean = false) {
        // A cached load is kept unless async is true. Callers that need a fresh build either clear
        // loaded first, as setGenre does, or pass true.
        if (loaded && !async) return
        callback?.onStart()
        loading = true

        var error: Throwable? = null
        try {
            // The callback gets onLoad twice per build: once with null before building, and once
            // at the end with the error or null.
            callback?.onLoad(null)
            val checker = ForwardRestrictionChecker.get(accountId)
            // The change listener is registered before the lists are read. The observer is
            // registered only after a successful build.
            if (!registeredListener) {
                registeredListener = true
                checker.registerListener(this)
            }

            // The active section ignores the user's sort choice and always orders by
            // sortFinishTime.
            val downloadingQueue = DownloadQueue(
                KEY_DOWNLOADING,
                ftype,
                sortFinishTime,
                LocaleController.getString("TitleDownloading", R.string.TitleDownloading)
            )
            val finishedQueue = DownloadQueue(
                KEY_FINISHED,
                ftype,
                sortOrder,
                LocaleController.getString("TitleDownloaded", R.string.TitleDownloaded)
            )

            for (downloading in checker.getDownloading()) {
                if (isFilteredOutByFileType(downloading)) continue
                downloadingQueue.insertSorted(downloading)
            }
            // The header's download control is enabled only when the freshly filled queue reports
            // idle.
            downloadingQueue.setDownloadEnabled(downloadingQueue.isIdle())

            // Finished items must pass both filters. Active items are checked against the file
            // type only.
            for (downloaded in checker.getDownloaded()) {
                if (isFilteredOutByFileType(downloaded) || isFilteredOutByGenre(downloaded)) continue
                finishedQueue.insertSorted(downloaded)
            }
            // Computed after filling, so it sees the final count of the finished queue.
            finishedQueue.setPlaceholderVisible(isSectionEmpty(finishedQueue))

            // The old sections are dropped only after both new queues are built. A failure while
            // reading the lists leaves the previous sections in place until the catch clears them.
            if (!items.isEmpty()) items.clear()
            items.add(downloadingQueue)
            items.add(finishedQueue)

            if (!registeredObserver) {
                registeredObserver = true
                checker.registerObserver(this)
            }
            loaded = true
        } catch (t: Throwable) {
            // On failure the list is emptied and the error goes to callback.onLoad. loaded keeps
            // whatever value it had before this call.
            error = t
            items.clear()
        }
        loading = false
        callback?.onLoad(error)
    }

    /**
     * Genre change. Skip rebuild when value unchanged; otherwise the filter change triggers a
     * full reload.
     */
    fun setGenre(value: Int) {
        // An unchanged value returns early, so no preference write or reload happens.
        if (genre == value) return
        genre = value
        // During initWithCategory, initialized is still false, so the stored genre is applied
        // without being written back or triggering a reload.
        if (persistPrefs && initialized) {
            DownloadPrefs.setGenre(ftype, value)
            loaded = false
            reload()
        }
    }

    /**
     * Sort change. Sort affects ordering only, not membership, so only the downloaded section
     * is re-sorted.
     */
    fun setSortOrder(value: Int) {
        // Membership does not depend on sort order, so no reload is needed. dispatchSortChange
        // re-sorts the finished section in place.
        if (sortOrder == value) return
        sortOrder = value
        if (persistPrefs && initialized) {
            DownloadPrefs.setSortOrder(ftype, value)
            dispatchSortChange()
        }
    }

    fun initWithCategory(value: Int) {
        // Runs once. Later calls are ignored even with a different category.
        if (initialized) return
        ftype = value
        // The sort order is set before the genre. Both setters skip persistence here because
        // initialized is still false.
        setSortOrder(DownloadPrefs.getSortOrder(value))
        setGenre(DownloadPrefs.getGenre(value))
        initialized = true
    }

    // ---- download listeners ----

    /** Download deleted: removes it from its section and notifies the adapter directly. */
    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        // Locate the target in SectionAdapter and compute its global offset.
        var targetSection: DownloadQueue? = null
        var localIndex = -1
        var globalOffset = 0

        // Sections are scanned in adapter order. removeItem both finds and removes the item, so
        // the scan stops at the first section that held it.
        val it = items.sectionIterator()
        while (it.hasNext()) {
            val section = it.next() as DownloadQueue
            val idx = section.removeItem(downloadInfo)
            if (idx >= 0) {
                targetSection = section
                // When the section became empty, the removal starts at the section's own offset
                // (localIndex 0) and covers two rows.
                localIndex = if (section.getLocalCount() == 0) 0 else idx
                break
            }
            // Adds up the counts of the sections before the target. Example: with three active
            // items, deleting the only finished item gives globalOffset 3, localIndex 0, then
            // notifyItemRangeRemoved(3, 2).
            globalOffset += section.getLocalCount()
        }

        if (localIndex >= 0) {
            val adapter = items.getAdapter()
            if (adapter != null && targetSection != null) {
                if (targetSection.getLocalCount() == 0) {
                    // If the genre filter alone now hides every downloaded item, the section keeps
                    // a placeholder instead of disappearing, and the row after its header is
                    // reported as replaced rather than removed.
                    if (targetSection.key == KEY_FINISHED && isSectionEmpty(targetSection)) {
                        targetSection.setPlaceholderVisible(true)
                        // A remove followed by an insert at the same position lets the removed
                        // item's row be replaced by the placeholder row.
                        adapter.notifyItemRangeRemoved(globalOffset + 1, 1)
                        adapter.notifyItemRangeInserted(globalOffset + 1, 1)
                    } else {
                        adapter.notifyItemRangeRemoved(globalOffset + localIndex, 2)
                    }
                } else {
                    adapter.notifyItemRangeRemoved(globalOffset + localIndex, 1)
                }
            }
        }
    }

    /**
     * Both cases refresh the header and the item. Only the row payload differs: PAYLOAD_STATE for
     * waiting, PAYLOAD_FAILED for a failure.
     */
    override fun onDownloadFailed(downloadInfo: DownloadInfo, wait: Boolean) {
        pendingChange.target = downloadInfo
        pendingChange.action = if (wait) ITEM_CHANGE_WAITING else ITEM_CHANGE_FAILED
        items.visitAt(KEY_DOWNLOADING, pendingChange)
    }

    override fun onDownloadInfoUpdate(downloadInfo: DownloadInfo, type: Int) {
        when (type) {
            1 -> {
                // Type 1 changes only matter when the list is ordered by sortLastTime. Under any
                // other sort order the event is dropped without touching the list.
                if (sortOrder != sortLastTime) return
                pendingChange.target = downloadInfo
                pendingChange.action = ITEM_CHANGE_MOVE
            }

            2 -> {
                pendingChange.target = downloadInfo
                pendingChange.action = ITEM_CHANGE_PAUSE
            }

            else -> {
                pendingChange.target = downloadInfo
                pendingChange.action = ITEM_CHANGE_FORCE
            }
        }
        // The section is chosen from the item's current downloadState(), so the same update
        // reaches the finished section once the state is 2.
        items.visitAt(sectionForKey(downloadInfo), pendingChange)
    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
        pendingChange.target = downloadInfo
        pendingChange.action = ITEM_CHANGE_PROGRESS
        items.visitAt(KEY_DOWNLOADING, pendingChange)
    }

    /** Download complete: move from active to finished section. */
    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        // Removal from the active section happens no matter what the filters say. Only the
        // insertion into the finished section is filtered.
        pendingChange.target = downloadInfo
        pendingChange.action = ITEM_CHANGE_REMOVE
        items.visitAt(KEY_DOWNLOADING, pendingChange)

        if (!isFilteredOutByFileType(downloadInfo) && !isFilteredOutByGenre(downloadInfo)) {
            // The target must be set again because the first dispatch cleared it through onAction.
            pendingChange.target = downloadInfo
            pendingChange.action = ITEM_CHANGE_ADD
            items.visitAt(KEY_FINISHED, pendingChange)
        }
    }

    /** New download added. */
    override fun onNewDownload(downloadInfo: DownloadInfo) {
        // New downloads hidden by the file-type filter, or by the genre filter when they belong to
        // the finished section, are ignored entirely.
        if (isFilteredOutByFileType(downloadInfo) ||
            (sectionForKey(downloadInfo) == KEY_FINISHED && isFilteredOutByGenre(downloadInfo))
        ) return
        pendingChange.target = downloadInfo
        pendingChange.action = ITEM_CHANGE_NEW
        items.visitAt(sectionForKey(downloadInfo), pendingChange)
    }

    companion object DownloadPrefs {

        // ---- per-category preferences wrapper ----

        private const val PREFIX_VIDEO = "download_video_"
        private const val PREFIX_PICTURE = "download_picture_"
        private const val PREFIX_FILE = "download_file_"
        private const val PREFIX_MUSIC = "download_music_"
        private const val PREFIX_VOICE = "download_voice_"
        private const val PREFIX_ALL = "download_all_"

        private const val SUFFIX_SORT = "sort"
        private const val SUFFIX_GENRE = "genre"
        private const val SUFFIX_VIEW = "view"

        /**
         * Example: category mediaTypePhoto with SUFFIX_SORT gives "download_picture_sort".
         * mediaTypeAll and any unknown category share the "download_all_" prefix.
         */
        private fun prefKey(category: Int, suffix: String): String {
            val prefix = when (category) {
                mediaTypeVideo -> PREFIX_VIDEO
                mediaTypePhoto -> PREFIX_PICTURE
                mediaTypeFile -> PREFIX_FILE
                mediaTypeMusic -> PREFIX_MUSIC
                mediaTypeVoice -> PREFIX_VOICE
                else -> PREFIX_ALL
            }
            return prefix + suffix
        }

        /**
         * The default of 138 equals sortFinishTime, and the genre default of 64 equals genreAll.
         */
        fun getSortOrder(category: Int): Int =
            MessagesController.getGlobalMainSettings().getInt(prefKey(category, SUFFIX_SORT), 138)

        fun getGenre(category: Int): Int =
            MessagesController.getGlobalMainSettings().getInt(prefKey(category, SUFFIX_GENRE), 64)

        fun getViewMode(category: Int): Int =
            MessagesController.getGlobalMainSettings().getInt(prefKey(category, SUFFIX_VIEW), 277)

        fun setSortOrder(category: Int, key: Int) {
            // apply() commits the edit in the background, so the call returns without waiting for
            // the write.
            MessagesController.getGlobalMainSettings().edit().putInt(prefKey(category, SUFFIX_SORT), key).apply()
        }

        fun setGenre(category: Int, key: Int) {
            MessagesController.getGlobalMainSettings().edit().putInt(prefKey(category, SUFFIX_GENRE), key).apply()
        }

        fun setViewMode(category: Int, key: Int) {
            MessagesController.getGlobalMainSettings().edit().putInt(prefKey(category, SUFFIX_VIEW), key).apply()
        }
    }

    /**
     * Reusable [SectionAdapter.SectionVisitor] holding mutation state.
     *
     * [dispatch] clears the mutation state through [onAction] when it is done, which keeps
     * [pendingChange] safe to reuse across hooks.
     */
    inner class ItemChangeDispatcher : SectionAdapter.SectionVisitor {
        /**
         * Every caller sets both action and target before visitAt. onAction clears the target and
         * changedItems but leaves action as it was.
         */
        var action: Int = 0
        var target: DownloadInfo? = null
        private var changedItems: List<DownloadInfo>? = null

        override fun visit(
            section: Section,
            observer: RecyclerView.AdapterDataObserver
        ): Boolean = dispatch(section as DownloadQueue, observer)

        fun dispatch(
            queue: DownloadQueue,
            observer: RecyclerView.AdapterDataObserver
        ): Boolean {
            // Positions passed to the observer treat 0 as the section header. Item rows follow it,
            // and in the finished section row 1 may be the placeholder.
            when (action) {
                ITEM_CHANGE_ADD -> target?.let {
                    // The count is taken before insertion. A previous count of 0 means the section
                    // had no rows, so the header and the item are inserted together as two rows.
                    val count = queue.getLocalCount()
                    val index = queue.insertSorted(it)
                    if (index >= 0) {
                        if (count == 0) {
                            observer.onItemRangeInserted(0, 2)
                        } else {
                            if (queue.isPlaceholderVisible()) {
                                queue.setPlaceholderVisible(false)
                                // The placeholder sits at row 1, so it is removed before the new
                                // item's index is inserted.
                                observer.onItemRangeRemoved(1, 1)
                            }
                            observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                            observer.onItemRangeInserted(index, 1)
                        }
                    }
                }

                ITEM_CHANGE_NEW -> target?.let {
                    val count = queue.getLocalCount()
                    val index = queue.insertSorted(it)
                    // The download control stays enabled only if it already was and the new item's
                    // downloadState() is 0. A single non-zero item turns it off.
                    queue.setDownloadEnabled(queue.isDownloadEnabled() && it.downloadState() == 0)
                    if (index >= 0) {
                        if (count == 0) {
                            observer.onItemRangeInserted(0, 2)
                        } else {
                            if (queue.isPlaceholderVisible()) {
                                queue.setPlaceholderVisible(false)
                                observer.onItemRangeRemoved(1, 1)
                            }
                            observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                            observer.onItemRangeInserted(index, 1)
                        }
                    }
                }

                ITEM_CHANGE_PAUSE -> target?.let {
                    val pos = queue.getPosition(it)
                    if (pos >= 0) {
                        queue.setDownloadEnabled(queue.isIdle())
                        observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                        observer.onItemRangeChanged(pos, 1, PAYLOAD_STATE)
                    }
                }

                ITEM_CHANGE_WAITING -> target?.let {
                    val pos = queue.getPosition(it)
                    if (pos >= 0) {
                        queue.setDownloadEnabled(queue.isIdle())
                        observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                        observer.onItemRangeChanged(pos, 1, PAYLOAD_STATE)
                    }
                }

                ITEM_CHANGE_FAILED -> target?.let {
                    val pos = queue.getPosition(it)
                    if (pos >= 0) {
                        queue.setDownloadEnabled(queue.isIdle())
                        observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                        observer.onItemRangeChanged(pos, 1, PAYLOAD_FAILED)
                    }
                }

                ITEM_CHANGE_PROGRESS -> target?.let {
                    val pos = queue.getPosition(it)
                    if (pos >= 0) {
                        // The header is refreshed only on the first progress event while enabled.
                        // Later ticks update just the item row.
                        if (queue.isDownloadEnabled()) {
                            queue.setDownloadEnabled(false)
                            observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                        }
                        observer.onItemRangeChanged(pos, 1, PAYLOAD_PROGRESS)
                    }
                }

                ITEM_CHANGE_REMOVE -> target?.let {
                    val pos = queue.removeItem(it)
                    if (pos >= 0) {
                        // The enabled state is recomputed after removal, so removing the last busy
                        // item can re-enable the control.
                        queue.setDownloadEnabled(queue.isIdle())
                        if (queue.getLocalCount() == 0) {
                            // The last item went, so the header and that row are removed together.
                            observer.onItemRangeRemoved(0, 2)
                        } else {
                            observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                            observer.onItemRangeRemoved(pos, 1)
                        }
                    }
                }

                ITEM_CHANGE_MOVE -> target?.let {
                    // A move is done as remove plus sorted reinsert. If reinsertion is rejected
                    // (to < 0), it is reported as a plain removal.
                    val from = queue.removeItem(it)
                    if (from >= 0) {
                        val to = queue.insertSorted(it)
                        if (to < 0) {
                            if (queue.getLocalCount() == 0) {
                                observer.onItemRangeRemoved(0, 2)
                            } else {
                                observer.onItemRangeChanged(0, 1, PAYLOAD_HEADER)
                                observer.onItemRangeRemoved(from, 1)
                            }
                            return@let
                        }
                        // A changed position triggers a full onChanged rather than a move
                        // notification. An unchanged position sends nothing.
                        if (from != to) {
                            observer.onChanged()
                        }
                    }
                }

                // getSortOrder() here resolves to the adapter's own no-argument getter, not the
                // DownloadPrefs one. The view is refreshed only when setSortMode reports a change.
                ITEM_CHANGE_SORT -> if (queue.setSortMode(getSortOrder())) {
                    observer.onChanged()
                }

                // A forced refresh tells the observer that everything changed.
                ITEM_CHANGE_FORCE -> observer.onChanged()
            }
            // Runs for every action, including unknown ones, and dispatch always returns true.
            onAction()
            return true
        }

        private fun onAction() {
            target = null
            changedItems = null
        }
    }
}

/**
 * Used both as DownloadQueue keys and as section indices for visitAt. This only works because
 * reload adds the sections in this order.
 */
private const val KEY_DOWNLOADING = 0
private const val KEY_FINISHED = 1

// File-type categories (also select the preference key prefix).
private const val mediaTypeAll = 0
/**
 * mediaTypeAll and any other value outside these cases take the else branches of the filters and
 * prefKey.
 */
private const val mediaTypeVideo = 1
private const val mediaTypePhoto = 2
private const val mediaTypeFile = 3
private const val mediaTypeMusic = 4
private const val mediaTypeVoice = 5

// Values returned by DownloadInfo.mediaType().
private const val MEDIA_TYPE_PHOTO = 1
private const val MEDIA_TYPE_VIDEO = 2
private const val MEDIA_TYPE_AUDIO = 6
private const val MEDIA_TYPE_VOICE = 7

private const val genreAll = 64

/**
 * The active section always uses sortFinishTime. sortLastTime is the only order that reacts to
 * type-1 info updates.
 */
private const val sortFinishTime = 138
private const val sortLastTime = 139

// Actions understood by ItemChangeDispatcher.
private const val ITEM_CHANGE_WAITING = 1
private const val ITEM_CHANGE_FAILED = 2
private const val ITEM_CHANGE_PROGRESS = 3
private const val ITEM_CHANGE_REMOVE = 4
private const val ITEM_CHANGE_ADD = 5
private const val ITEM_CHANGE_NEW = 6
private const val ITEM_CHANGE_SORT = 8
private const val ITEM_CHANGE_MOVE = 9
private const val ITEM_CHANGE_FORCE = 10
private const val ITEM_CHANGE_PAUSE = 12

// Partial-change payloads passed to the observer.
private const val PAYLOAD_STATE = 1
private const val PAYLOAD_FAILED = 2
private const val PAYLOAD_PROGRESS = 3
/**
 * Sent only with position 0, to rebind the section header.
 */
private const val PAYLOAD_HEADER = 11
