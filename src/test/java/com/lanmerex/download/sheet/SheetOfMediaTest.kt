package com.lanmerex.download.sheet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/** The media tab's sheet: grid and size picked, confirm reports the view and then the order; reset goes back to list by download time. */
@RunWith(RobolectricTestRunner::class)
class SheetOfMediaTest {

    private class Call : SheetOfMedia.TypeCall {
        val reported = ArrayList<Int>()
        override val useGenreType = SheetOfFile.KIND_PICTURE
        override val useSortType = SheetOfFile.SORT_VIEW
        override val useViewType = SheetOfFile.VIEW_LIST
        override fun changeSortType(sortType: Int) { reported.add(sortType) }
        override fun changeGenreType(genreType: Int) { reported.add(genreType) }
        override fun changeViewType(type: Int) { reported.add(type) }
    }

    private fun tap(list: RecyclerView, text: String) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it is TextView && it.text.toString() == text }.performClick()
    }

    @Test
    fun gridAndSizeAreReportedOnConfirm() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val call = Call()
        val sheet = SheetOfMedia(activity, call)
        val list = sheet.findViewById<RecyclerView>(R.id.download_sheet_options)!!
        tap(list, "Grid")
        tap(list, "Size")
        assertEquals(emptyList<Int>(), call.reported)
        sheet.findViewById<View>(R.id.download_sheet_confirm)!!.performClick()
        assertEquals(listOf(SheetOfFile.VIEW_PALACE, SheetOfFile.SORT_SIZE), call.reported)

        sheet.findViewById<View>(R.id.download_sheet_reset_container)!!.performClick()
        sheet.findViewById<View>(R.id.download_sheet_confirm)!!.performClick()
        assertEquals(listOf(SheetOfFile.VIEW_LIST, SheetOfFile.SORT_DOWNLOAD), call.reported.subList(2, 4))
    }
}
