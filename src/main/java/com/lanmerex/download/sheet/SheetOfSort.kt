/*
 * Shows only the Sort group of the file sheet: one title and three sort options in a single grid
 * row. Taps change sortType, reset returns to download-time sort, and confirm reports only the
 * sort to TypeCall, leaving genre untouched, before running closeRun.
 */
package com.lanmerex.download.sheet

import android.content.Context
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.LocaleController

class SheetOfSort(context: Context, typeCall: SheetOfFile.TypeCall) :
    SheetOfFile(context, typeCall) {

    /**
     * Runs initData again after construction; the base constructor's call already used these
     * overrides, so the list is rebuilt with the same sort-only content.
     */
    init {
        initData()
    }

    override fun initData() {
        adapter.setData(buildOption())
        checkSelect()
    }

    override fun buildOption(): List<Any> {
        return LinkedList<Any>().apply {
            add(LocaleController.getString("Sort", R.string.Sort))
            add(
                Option(
                    SORT_DOWNLOAD,
                    LocaleController.getString("SortDownloadTime", R.string.SortDownloadTime)
                )
            )
            add(
                Option(
                    SORT_VIEW,
                    LocaleController.getString("SortViewTime", R.string.SortViewTime)
                )
            )
            add(Option(SORT_SIZE, LocaleController.getString("SortSize", R.string.SortSize)))
        }
    }

    override fun onReset() {
        sortType = SORT_DOWNLOAD
        checkSelect()
    }

    override fun onConfirm() {
        typeCall.changeSortType(sortType)
        closeRun?.run()
    }

    /**
     * Ignores any type without bit 0x80; tapping the current sort returns early.
     */
    override fun createHolderServer(): IHolderServer {
        return object :
            IHolderServer {
            override fun clickType(type: Int) {
                when {
                    (type and SORT_TYPE) == SORT_TYPE -> {
                        if (sortType == type) {
                            return
                        }
                        sortType = type
                        checkSelect()
                    }
                }
            }

        }
    }

    /**
     * Only sort options are compared; their single row of three gets no bottom spacing from the
     * base decoration, since 1 + 2 is not below 3.
     */
    override fun checkSelect() {
        adapter.getData()?.listIterator()?.iterator()?.withIndex()?.forEach { (index, pair) ->
            if (pair !is Option) {
                return@forEach
            }

            when {
                (pair.type and SORT_TYPE) == SORT_TYPE -> {
                    val check = pair.type == sortType
                    if (pair.isSelect != check) {
                        pair.isSelect = check
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

}
