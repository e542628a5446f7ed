/*
 * Reuses the DownloadSheet grid and staging flow, replacing the genre group with a list/gallery
 * view group beside the same sort group. viewType is staged like sortType and on confirm is passed
 * to setDownloadTypeFromAction before the sort type is saved; genre is neither shown nor saved.
 */
package app.download

import android.content.Context
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import java.util.LinkedList

class ViewDownloadSheet(context: Context, val mTypeCall: ViewTypeCall) : DownloadSheet(context, mTypeCall) {

    companion object {
        // View options carry this group flag.
        const val TYPE_VIEW = 0x100

        /**
         * 277 is 0x115 and 278 is 0x116: only the 0x100 group bit is set, so they miss both the
         * sort and genre tests.
         */
        const val VIEW_LIST = 277
        const val VIEW_GALLERY = 278
    }

    /**
     * Assigned after the base constructor finishes; during the base init's loadItems() it still
     * held 0.
     */
    private var viewType = mTypeCall.getViewType()

    init {
        // Reloads now that viewType is set, since the first pass matched no view option.
        loadItems()
    }

    /**
     * genreType is not written here.
     */
    override fun confirm() {
        mTypeCall.setDownloadTypeFromAction(viewType)
        mTypeCall.setSortType2(sortType)
        closeRun?.run()
    }

    override fun reset() {
        viewType = VIEW_LIST
        sortType = SORT_DOWNLOAD_TIME
        refresh()
    }

    override fun loadItems() {
        adapter.data = buildItems()
        refresh()
    }

    /**
     * View header at 0, list and gallery at 1–2, Sort header at 3, sort options at 4–6.
     */
    override fun buildItems(): List<Any> {
        val res = LinkedList<Any>()

        res.add(LocaleController.getString("View", R.string.View))

        res.add(SortOption(VIEW_LIST, LocaleController.getString("ViewList", R.string.ViewList)))
        res.add(SortOption(VIEW_GALLERY, LocaleController.getString("ViewPalace", R.string.ViewPalace)))

        res.add(LocaleController.getString("Sort", R.string.Sort))
        res.add(SortOption(SORT_DOWNLOAD_TIME, LocaleController.getString("SortDownloadTime", R.string.SortDownloadTime)))
        res.add(SortOption(SORT_VIEW_TIME, LocaleController.getString("SortViewTime", R.string.SortViewTime)))
        res.add(SortOption(SORT_SIZE, LocaleController.getString("SortSize", R.string.SortSize)))

        return res
    }

    /**
     * Sort is tested first; tapping the current value changes nothing.
     */
    override fun createSelectionListener(): SelectionListener {
        return object : SelectionListener {
            override fun onSelect(type: Int) {
                if (type and TYPE_SORT == TYPE_SORT) {
                    if (sortType != type) {
                        sortType = type
                        refresh()
                    }
                } else if (type and TYPE_VIEW == TYPE_VIEW) {
                    if (viewType != type) {
                        viewType = type
                        refresh()
                    }
                }
            }
        }
    }

    /**
     * Only sort and view bits are matched; each group keeps at most one selected cell.
     */
    override fun refresh() {
        adapter.data?.listIterator()?.withIndex()?.forEach {
            val item = it.value
            if (item is SortOption) {
                if (item.type and TYPE_SORT == TYPE_SORT) {
                    val target = item.type == sortType
                    if (item.isSelect != target) {
                        item.isSelect = target
                        adapter.notifyItemChanged(it.index)
                    }
                } else if (item.type and TYPE_VIEW == TYPE_VIEW) {
                    val target = item.type == viewType
                    if (item.isSelect != target) {
                        item.isSelect = target
                        adapter.notifyItemChanged(it.index)
                    }
                }
            }
        }
    }
    interface ViewTypeCall : DownloadSheet.TypeCall {
        fun setDownloadTypeFromAction(type: Int)
        fun getViewType(): Int
    }
}
