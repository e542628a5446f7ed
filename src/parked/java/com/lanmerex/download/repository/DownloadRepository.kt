/*
 * Builds and maintains a two-section download list for one account and one page type. Section 0
 * holds unfinished downloads and section 1 finished ones; both are filtered by the page's media
 * type, and section 1 also by a genre. init() fills the two ItemsNode sections in listMode and
 * registers as a global listener once. After that, each manager callback loads the shared
 * ReusedFunction with the download and an update code and passes it to listMode.changeNode for the
 * affected section, where run() edits the node and notifies row changes. Deletions work out
 * absolute adapter positions themselves, and sort and genre choices are stored per page type.
 */
package com.lanmerex.download.repository

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.category.CategoryListModel
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.ItemsNode
import com.lanmerex.download.DownloadManager as LanmerexDownloadManager
import com.lanmerex.explore.repository.BaseRepository
import com.lanmerex.explore.repository.LoadingListener
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

class DownloadRepository(
    private var loadingListener: LoadingListener?
) : BaseRepository(), LanmerexDownloadManager.GlobalDownloadListener {

    /**
     * Only the first assignment counts, and it loads the stored sort and genre for that page type.
     * typeInit is raised last so those two assignments neither write the values back nor trigger a
     * sort or reload.
     */
    var type: Int = 0
        set(value) {
            if(typeInit) {
                return
            }
            field = value
            sortType = getSortType(value)
            genreType = getGenreType(value)
            typeInit = true
        }

    /**
     * Once the page type is set, a change is persisted for that type and section 1 is re-sorted in
     * place.
     */
    var sortType: Int = 138
        set(value) {
            if (field == value) {
                return
            }
            field = value
            if (created && typeInit) {
                setSortType(type, value)
                sort()
            }
        }

    /**
     * A change made after the page type is set is persisted and then forces a full rebuild through
     * init(), because the genre decides which finished downloads are in section 1 at all.
     */
    var genreType: Int = 64
        set(value) {
            if (field == value) {
                return
            }
            field = value
            if (created && typeInit) {
                setGenreType(type, value)
                isInit = false
                init()
            }
        }

    private var isInit: Boolean = false

    private var loading: Boolean = false

    private var isRegisterToManager: Boolean = false
    private var typeInit: Boolean = false
    private var created: Boolean = true

    /**
     * Account index captured at construction; every download manager lookup uses this value, not
     * the account selected later.
     */
    private val currentCount: Int = UserConfig.selectedAccount

    val listMode = CategoryListModel<ItemsNode>()


    /**
     * Returns at once after a successful build. A failure leaves isInit false so a later call
     * retries, and empties the list; onEnd receives the caught throwable, or null on success.
     */
    fun init() {
        if (isInit) {
            return
        }
        loadingListener?.onStart()
        loading = true
        var throwable: Throwable? = null
        try {
            LanmerexDownloadManager.getInstance(currentCount).apply {
                // Unfinished downloads always use sort 138 regardless of sortType and are never
                // filtered by genre.
                val downloading = ItemsNode(
                    0,
                    type,
                    138,
                    LocaleController.getString("TitleDownloading", R.string.TitleDownloading)
                )
                allUnDownload.forEach {
                    if (filter(it)) {
                        return@forEach
                    }
                    downloading.add(it)
                }
                downloading.currentAllPause = downloading.isAllPause()
                val downloaded =
                    ItemsNode(
                        1,
                        type,
                        sortType,
                        LocaleController.getString("TitleDownloaded", R.string.TitleDownloaded)
                    )
                allFinishDownload.forEach {
                    if (filter(it)) {
                        return@forEach
                    }
                    if (filterGenre(it)) {
                        return@forEach
                    }
                    downloaded.add(it)
                }
                downloaded.let {
                    it.emptyObjectNeed = it.checkEmptyHolderNeed()
                }
                if (!listMode.isEmpty()) {
                    listMode.clear()
                }
                // Insertion order fixes the section indices, so changeNode(0, …) targets
                // unfinished downloads and changeNode(1, …) targets finished ones.
                listMode.putNode(downloading)
                listMode.putNode(downloaded)
                // Registered only once per repository, so genre-driven reloads do not add
                // duplicate listeners.
                if (!isRegisterToManager) {
                    isRegisterToManager = true
                    registerGlobalListener(this@DownloadRepository)
                }
            }
            isInit = true
        } catch (e: Throwable) {
            throwable = e
            listMode.clear()
        }
        loading = false
        loadingListener?.onEnd(throwable)
    }

    fun isEnd(): Boolean {
        return isInit
    }

    override fun isLoading(): Boolean {
        return loading
    }

    fun destroy() {
        if (isRegisterToManager) {
            LanmerexDownloadManager.getInstance(currentCount).unregisterGlobalListener(this)
        }
    }


    override fun onDownloadFailed(downloadInfo: DownloadInfo, retryable: Boolean) {
        updateFunction.nowHandlerInfo = downloadInfo
        // A retryable failure is shown as a pause and any other failure as an error, both in
        // section 0.
        updateFunction.updateType = if (retryable) UPDATE_TYPE_PAUSE else UPDATE_TYPE_ERROR
        listMode.changeNode(0, updateFunction)
    }

    override fun onDownloadProgressUpdate(downloadInfo: DownloadInfo) {
        updateFunction.nowHandlerInfo = downloadInfo
        updateFunction.updateType = UPDATE_TYPE_PROGRESS
        listMode.changeNode(0, updateFunction)
    }

    override fun onDownloadInfoUpdate(downloadInfo: DownloadInfo, updateKind: Int) {
        // Kind 1 triggers a remove-and-re-add in the item's section only under sort 139; any other
        // kind redraws that whole section.
        if (updateKind == 1) {
            // only the 139 sort order depends on this kind of update
            if (sortType != 139) {
                return
            }
            updateFunction.nowHandlerInfo = downloadInfo
            updateFunction.updateType = UPDATE_TYPE_SORT
        } else {
            updateFunction.nowHandlerInfo = downloadInfo
            updateFunction.updateType = UPDATE_TYPE_REFRESH
        }
        listMode.changeNode(nodeType(downloadInfo), updateFunction)
    }

    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        // Always removes the item from section 0. It is then added to section 1 only if it passes
        // both the page filter and the genre filter, so a finished item hidden by genre just
        // disappears.
        updateFunction.nowHandlerInfo = downloadInfo
        updateFunction.updateType = UPDATE_TYPE_SUCCESS
        listMode.changeNode(0, updateFunction)
        if (filter(downloadInfo)) {
            return
        }
        if (filterGenre(downloadInfo)) {
            return
        }
        updateFunction.nowHandlerInfo = downloadInfo
        updateFunction.updateType = UPDATE_TYPE_SUCCESS_MOVE
        listMode.changeNode(1, updateFunction)
    }

    override fun onNewDownload(downloadInfo: DownloadInfo) {
        if (filter(downloadInfo)) {
            return
        }
        // Genre filtering applies only to finished downloads, matching init(), where section 0
        // ignores the genre.
        if (nodeType(downloadInfo) == 1 && filterGenre(downloadInfo)) {
            return
        }
        updateFunction.nowHandlerInfo = downloadInfo
        updateFunction.updateType = UPDATE_TYPE_NEW
        listMode.changeNode(nodeType(downloadInfo), updateFunction)
    }

    /**
     * indexAppendWhileFound sums node.size() of the sections before the one holding the item.
     * Example: section 0 has size 3 and the item sits at index 2 of section 1, so row 3 + 2 = 5 is
     * removed. A section left empty loses two rows from its start, except section 1 under an
     * active genre filter, where row offset + 1 is swapped for the placeholder. Nothing is
     * notified if no section held the item or no adapter is attached.
     */
    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
        var deleteNodeIndex = RecyclerView.NO_POSITION
        var indexAppendWhileFound = 0
        val iterator = listMode.listIteratorForNode()
        var placeNode: ItemsNode? = null
        while (iterator.hasNext()) {
            val node = iterator.next()
            val placeHolderIndex = node.remove(downloadInfo)
            if (placeHolderIndex >= 0) {
                if (node.size() == 0) {
                    deleteNodeIndex = 0
                } else {
                    deleteNodeIndex = placeHolderIndex
                }
                placeNode = node
                break
            }
            indexAppendWhileFound += node.size()
        }
        if (deleteNodeIndex >= 0) {
            val adapter = listMode.adapter ?: return
            placeNode ?: return
            if (placeNode.size() == 0) {
                if (placeNode.type == 1 && placeNode.checkEmptyHolderNeed()) {
                    placeNode.emptyObjectNeed = true
                    adapter.notifyItemRangeRemoved(indexAppendWhileFound + 1, 1)
                    adapter.notifyItemRangeInserted(indexAppendWhileFound + 1, 1)
                } else {
                    adapter.notifyItemRangeRemoved(indexAppendWhileFound + deleteNodeIndex, 2)
                }
            } else {
                adapter.notifyItemRangeRemoved(indexAppendWhileFound + deleteNodeIndex, 1)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDeleteAllDownload(downloadInfo: MutableList<out DownloadInfo>) {
        val iterator = listMode.listIteratorForNode()
        while (iterator.hasNext()) {
            iterator.next().removeAll(downloadInfo)
        }
        listMode.getNode(1)?.let {
            it.emptyObjectNeed = it.checkEmptyHolderNeed()
        }

        listMode.adapter?.notifyDataSetChanged()
    }

    /**
     * One instance reused by every callback: each callback overwrites both fields before
     * changeNode, and run() clears nowHandlerInfo when done.
     */
    private val updateFunction = ReusedFunction()

    /**
     * Inside this extension, type resolves to the node's own type, not the page type, so only
     * section 1 qualifies. Returns true only when a genre filter is active, the node holds no
     * downloads, and some finished download passes the page filter, so the genre alone emptied the
     * section. Example: video page, genre 65, empty section, one finished video of another genre
     * gives true.
     */
    private fun ItemsNode.checkEmptyHolderNeed(): Boolean {
        if (type != 1) {
            return false
        }
        if (genreType == 64) {
            return false
        }
        val fd = LanmerexDownloadManager.getInstance(currentCount).let {
            it.allFinishDownload
        }
        if (sizeOfDownloadInfo() != 0) {
            return false
        }
        if (fd.isNotEmpty()) {
            return fd.any {
                !filter(it)
            }
        }
        return false
    }

    /**
     * downloadState() 2 puts an item in the finished section 1; every other state goes to section
     * 0.
     */
    private fun nodeType(info: DownloadInfo): Int {
        return if (info.downloadState() == 2) 1 else 0
    }

    /**
     * Returns true when the item must be hidden on the current page. Single-kind pages keep one
     * mediaType() value, the file page (3) hides those four kinds, and any other page type keeps
     * everything. Example: on page 3, an item with mediaType() 6 is hidden.
     */
    private fun filter(info: DownloadInfo): Boolean {
        return when (type) {
            // picture
            2 -> {
                info.mediaType() != 1
            }

            // video
            1 -> {
                info.mediaType() != 2
            }

            // music
            4 -> {
                info.mediaType() != 6
            }

            // voice
            5 -> {
                info.mediaType() != 7
            }

            // file
            3 -> {
                when (info.mediaType()) {
                    1,
                    2,
                    6,
                    7 -> true

                    else -> false
                }
            }

            else -> false
        }
    }

    /**
     * Returns true when the genre hides the item: genres 65 to 71 each keep one mediaType(true)
     * value, while 64 (the default) and any other value keep everything.
     */
    private fun filterGenre(info: DownloadInfo): Boolean {
        return when (genreType) {
            65 -> {
                info.mediaType(true) != 1
            }

            66 -> {
                info.mediaType(true) != 2
            }

            67 -> {
                info.mediaType(true) != 3
            }

            68 -> {
                info.mediaType(true) != 4
            }

            69 -> {
                info.mediaType(true) != 5
            }

            70 -> {
                info.mediaType(true) != 8
            }

            71 -> {
                info.mediaType(true) != 0
            }

            else -> false
        }
    }

    /**
     * Re-sorts only section 1; run() notifies the adapter only if the order actually changed.
     */
    private fun sort() {
        updateFunction.updateType = UPDATE_TYPE_SORT_TITLE
        listMode.changeNode(1, updateFunction)
    }

    inner class ReusedFunction : CategoryListModel.Function<ItemsNode> {

        var nowHandlerInfo: DownloadInfo? = null

        var updateType: Int = 0

        /**
         * Row 0 is treated as the section header. It is refreshed with payload UPDATE_TYPE_ALL
         * when counts or the pause flag change, and removed together with the last item as a
         * two-row range.
         */
        override fun run(data: ItemsNode, adapter: RecyclerView.AdapterDataObserver) {
            when (updateType) {
                UPDATE_TYPE_ERROR -> {
                    nowHandlerInfo ?: return
                    val index = data.indexOf(nowHandlerInfo!!)
                    if (index >= 0) {
                        data.currentAllPause = data.isAllPause()
                        adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                        adapter.onItemRangeChanged(index, 1, UPDATE_TYPE_ERROR)
                    }
                }

                UPDATE_TYPE_PAUSE -> {
                    nowHandlerInfo ?: return
                    val index = data.indexOf(nowHandlerInfo!!)
                    if (index >= 0) {
                        data.currentAllPause = data.isAllPause()
                        adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                        adapter.onItemRangeChanged(index, 1, UPDATE_TYPE_PAUSE)
                    }
                }


                UPDATE_TYPE_NEW -> {
                    nowHandlerInfo ?: return
                    val size = data.size()
                    val add = data.add(nowHandlerInfo!!)
                    // The flag stays true only when the new download's state is 0; it is not
                    // recomputed over all items.
                    data.currentAllPause = data.currentAllPause && nowHandlerInfo!!.downloadState() == 0
                    if (add >= 0) {
                        // size is taken before adding. An empty section had no rows, so the header
                        // and the item are inserted together; otherwise the placeholder row 1 is
                        // removed if shown, and the item is inserted at the returned position.
                        if (size == 0) {
                            adapter.onItemRangeInserted(0, 2)
                        } else {
                            if (data.emptyObjectNeed) {
                                data.emptyObjectNeed = false
                                adapter.onItemRangeRemoved(1, 1)
                            }
                            adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                            adapter.onItemRangeInserted(add, 1)
                        }
                    }
                }

                UPDATE_TYPE_SUCCESS -> {
                    nowHandlerInfo ?: return
                    var r = data.remove(nowHandlerInfo!!)
                    if (r >= 0) {
                        data.currentAllPause = data.isAllPause()
                        if (data.size() == 0) {
                            adapter.onItemRangeRemoved(0, 2)
                        } else {
                            adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                            adapter.onItemRangeRemoved(r, 1)
                        }
                    }
                }

                UPDATE_TYPE_SUCCESS_MOVE -> {
                    nowHandlerInfo ?: return
                    val size = data.size()
                    val add = data.add(nowHandlerInfo!!)
                    if (add >= 0) {
                        if (size == 0) {
                            adapter.onItemRangeInserted(0, 2)
                        } else {
                            if (data.emptyObjectNeed) {
                                data.emptyObjectNeed = false
                                adapter.onItemRangeRemoved(1, 1)
                            }
                            adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                            adapter.onItemRangeInserted(add, 1)
                        }
                    }
                }

                UPDATE_TYPE_PROGRESS -> {
                    nowHandlerInfo ?: return
                    val index = data.indexOf(nowHandlerInfo!!)
                    if (index >= 0) {
                        // A progressing item means not everything is paused. The header is redrawn
                        // only on the change from true to false, not on every progress tick.
                        if (data.currentAllPause) {
                            data.currentAllPause = false
                            adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                        }
                        adapter.onItemRangeChanged(index, 1, UPDATE_TYPE_PROGRESS)
                    }
                }

                UPDATE_TYPE_SORT -> {
                    nowHandlerInfo ?: return
                    // Removes and then re-adds the item to find its new position. A failed re-add
                    // is handled as a removal, a moved item triggers a full redraw, and an
                    // unchanged position notifies nothing.
                    val exits = data.remove(nowHandlerInfo!!)
                    if (exits >= 0) {
                        val add = data.add(nowHandlerInfo!!)
                        if (add < 0) {
                            if (data.size() == 0) {
                                adapter.onItemRangeRemoved(0, 2)
                            } else {
                                adapter.onItemRangeChanged(0, 1, UPDATE_TYPE_ALL)
                                adapter.onItemRangeRemoved(exits, 1)
                            }
                        } else {
                            if(exits != add) {
                                adapter.onChanged()
                            }
                        }
                    }

                }

                UPDATE_TYPE_SORT_TITLE -> {
                    if (data.sort(sortType)) {
                        adapter.onChanged()
                    }

                }

                UPDATE_TYPE_REFRESH -> {
                    adapter.onChanged()
                }
            }
            nowHandlerInfo = null
        }
    }

    companion object {
        /**
         * These codes select the branch in run(). UPDATE_TYPE_ALL (0x0b, i.e. 11) is used only as
         * the payload that redraws a section header.
         */
        private const val UPDATE_TYPE_PAUSE = 0x01

        private const val UPDATE_TYPE_ERROR = 0x02

        private const val UPDATE_TYPE_PROGRESS = 0x03

        private const val UPDATE_TYPE_SUCCESS = 0x04

        private const val UPDATE_TYPE_SUCCESS_MOVE = 0x05

        private const val UPDATE_TYPE_NEW = 0x06

        private const val UPDATE_TYPE_SORT_TITLE = 0x08

        private const val UPDATE_TYPE_SORT = 0x09

        private const val UPDATE_TYPE_REFRESH = 0x0a

        private const val UPDATE_TYPE_ALL = 0x0b

        /**
         * Sort, genre and view choices are stored per page type in the global main settings,
         * defaulting to 138, 64 and 277 when nothing was saved.
         */
        fun getSortType(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(makePagerKey(type, "sort"), 138)
        }

        fun setSortType(type: Int, sortType: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(makePagerKey(type, "sort"), sortType)
                .apply()
        }

        fun getGenreType(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(makePagerKey(type, "genre"), 64)
        }

        fun setGenreType(type: Int, genreType: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(makePagerKey(type, "genre"), genreType)
                .apply()
        }

        fun getViewType(type: Int): Int {
            return MessagesController.getGlobalMainSettings()
                .getInt(makePagerKey(type, "view"), 277)
        }

        fun setViewType(type: Int, viewType: Int) {
            MessagesController.getGlobalMainSettings().edit()
                .putInt(makePagerKey(type, "view"), viewType)
                .apply()
        }

        /**
         * Page types 1 to 5 get their own keys and every other value shares the "all" key; for
         * example, type 4 with suffix "sort" gives download_music_sort.
         */
        private fun makePagerKey(type: Int, suffix: String): String {
            return when (type) {
                1 -> "download_video_$suffix"
                2 -> "download_picture_$suffix"
                3 -> "download_file_$suffix"
                4 -> "download_music_$suffix"
                5 -> "download_voice_$suffix"
                else -> "download_all_$suffix"
            }
        }
    }


}
