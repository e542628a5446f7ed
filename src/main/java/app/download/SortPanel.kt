/*
 * Lists the sort choices of the download sheet and keeps one of them marked as selected. Tapping
 * an option reaches the selection listener, which stores its type in sortType and calls refresh.
 * refresh walks the adapter's list and notifies only rows whose selected state changed. confirm
 * hands sortType to typeCall and runs closeRun, and reset returns to the download-time type 138.
 */
package app.download

import android.content.Context
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import java.util.LinkedList

class SortPanel(context: Context, typeCall: DownloadSheet.TypeCall) : DownloadSheet(context, typeCall) {
    init {
        loadItems()
    }

    override fun confirm() {
        typeCall.setSortType2(sortType)
        closeRun?.run()
    }

    override fun refresh() {
        adapter.data?.listIterator()?.let { iterator ->
            while (iterator.hasNext()) {
                // nextIndex is read before next so that index matches the row about to be updated
                // by notifyItemChanged.
                val index = iterator.nextIndex()
                val o = iterator.next()
                if (o !is SortOption) {
                    continue
                }
                // Only sort types carry the 0x80 flag
                if (o.type and 0x80 != 0x80) {
                    continue
                }
                val isSelect = o.type == sortType
                if (o.isSelect != isSelect) {
                    o.isSelect = isSelect
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    override fun buildItems(): List<Any> {
        val data: MutableList<Any> = LinkedList()
        // The heading string at index 0 is skipped by refresh because it is not a SortOption. The
        // types 138, 139 and 140 all have bit 0x80 set.
        data.add(LocaleController.getString("Sort", R.string.Sort))
        data.add(
            SortOption(
                138, LocaleController.getString("SortDownloadTime", R.string.SortDownloadTime)
            )
        )
        data.add(SortOption(139, LocaleController.getString("SortViewTime", R.string.SortViewTime)))
        data.add(SortOption(140, LocaleController.getString("SortSize", R.string.SortSize)))
        return data
    }

    override fun createSelectionListener(): SelectionListener {
        return object : SelectionListener {
            override fun onSelect(filterType: Int) {
                if (filterType and 0x80 != 0x80) {
                    return
                }
                if (sortType != filterType) {
                    sortType = filterType
                    refresh()
                }
            }
        }
    }

    override fun loadItems() {
        adapter.setData(buildItems())
        refresh()
    }

    override fun reset() {
        sortType = 138
        refresh()
    }
}
