/*
 * Reuses the file sheet's grid, spacing and buttons for a view-and-sort panel: a View group (list
 * or palace) and the Sort group, with no genre options. Taps update viewType or sortType, and
 * checkSelect syncs both groups. Reset restores list view and download-time sort, and confirm
 * reports view then sort to its extended TypeCall before running closeRun.
 */
package com.lanmerex.download.sheet

import android.content.Context
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.LocaleController

class SheetOfMedia(context: Context, val mTypeCall: TypeCall) : SheetOfFile(context, mTypeCall) {

    companion object

    /**
     * The base constructor's initData already ran through this class's overrides before this field
     * was assigned, so the init block below rebuilds the options and reselects once viewType holds
     * the caller's value.
     */
    private var viewType: Int = mTypeCall.useViewType

    init {
        initData()
    }

    override fun initData() {
        adapter.setData(buildOption())
        checkSelect()
    }

    override fun buildOption(): List<Any> {
        return LinkedList<Any>().apply {
            add(LocaleController.getString("View", R.string.View))
            add(
                Option(
                    VIEW_LIST,
                    LocaleController.getString("ViewList", R.string.ViewList)
                )
            )
            add(
                Option(
                    VIEW_PALACE,
                    LocaleController.getString("ViewPalace", R.string.ViewPalace)
                )
            )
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

    /**
     * Resets the grid only; genreType is left alone and never reported by this sheet.
     */
    override fun onReset() {
        viewType = VIEW_LIST
        sortType = SORT_DOWNLOAD
        checkSelect()
    }

    override fun onConfirm() {
        mTypeCall.changeViewType(viewType)
        mTypeCall.changeSortType(sortType)
        closeRun?.run()
    }

    /**
     * Same as the base handler, but with the view group in place of genre; sort is checked first,
     * so a view value, which lacks bit 0x80, falls through to the view mask.
     */
    override fun createHolderServer(): IHolderServer {
        return object : IHolderServer {
            override fun clickType(type: Int) {
                when {
                    (type and SORT_TYPE) == SORT_TYPE -> {
                        if (sortType == type) {
                            return
                        }
                        sortType = type
                        checkSelect()
                    }

                    (type and VIEW_TYPE) == VIEW_TYPE -> {
                        if (viewType == type) {
                            return
                        }
                        viewType = type
                        checkSelect()
                    }
                }
            }

        }
    }

    /**
     * Syncs only the sort and view groups, notifying each changed cell by its list index.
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

                (pair.type and VIEW_TYPE) == VIEW_TYPE -> {
                    val check = pair.type == viewType
                    if (pair.isSelect != check) {
                        pair.isSelect = check
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Adds the view setting to the base callbacks; useViewType is read once when the sheet is
     * built.
     */
    interface TypeCall : SheetOfFile.TypeCall {
        val useViewType: Int

        fun changeViewType(type: Int)
    }

}
