package app.download

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.LaunchActivity

/**
 * The downloads' filter sheet: picking a type and a sort order and confirming hands both to the
 * list; reset goes back to all types by download time. The sort panel hands over the order only.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadSheetTest {

    private open class Call : DownloadSheet.TypeCall {
        var sort = DownloadSheet.SORT_VIEW_TIME
        var genre = DownloadSheet.GENRE_ALL
        var genreSet = 0
        override fun setSortType2(type: Int) { sort = type }
        override fun getSortType2() = sort
        override fun setGenreType2(type: Int) { genre = type; genreSet++ }
        override fun getGenreType2() = genre
    }

    private class ViewCall : Call(), ViewDownloadSheet.ViewTypeCall {
        var view = ViewDownloadSheet.VIEW_LIST
        override fun getViewType() = view
        override fun setDownloadTypeFromAction(type: Int) { view = type }
    }

    private fun tap(list: RecyclerView, text: String) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child is TextView && child.text.toString() == text) {
                child.performClick()
                return
            }
        }
        throw AssertionError("no option $text")
    }

    @Test
    fun typeAndSortAreConfirmedAndReset() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val call = Call()
        val sheet = DownloadSheet(activity, call)
        tap(sheet.binding.downloadSheetOptions, "PDF")
        tap(sheet.binding.downloadSheetOptions, "Size")
        assertEquals(DownloadSheet.SORT_VIEW_TIME, call.sort)
        sheet.binding.downloadSheetConfirm.performClick()
        assertEquals(DownloadSheet.GENRE_PDF, call.genre)
        assertEquals(DownloadSheet.SORT_SIZE, call.sort)

        sheet.binding.downloadSheetResetContainer.performClick()
        sheet.binding.downloadSheetConfirm.performClick()
        assertEquals(DownloadSheet.GENRE_ALL, call.genre)
        assertEquals(DownloadSheet.SORT_DOWNLOAD_TIME, call.sort)

        val panel = SortPanel(activity, call)
        ShadowLooper.idleMainLooper()
        tap(panel.binding.downloadSheetOptions, "Last opened")
        panel.binding.downloadSheetConfirm.performClick()
        assertEquals(DownloadSheet.SORT_VIEW_TIME, call.sort)
        assertEquals(2, call.genreSet)

        val viewCall = ViewCall()
        val viewSheet = ViewDownloadSheet(activity, viewCall)
        tap(viewSheet.binding.downloadSheetOptions, "Grid")
        viewSheet.binding.downloadSheetConfirm.performClick()
        assertEquals(ViewDownloadSheet.VIEW_GALLERY, viewCall.view)
    }
}
