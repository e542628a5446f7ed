package com.lanmerex.recentplay

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.recentplay.IntSelectionListener
import app.recentplay.RecentPlayAdapter
import app.recentplay.RecentPlayManager
import com.lanmerex.view.RecentPlayRoundView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.LaunchActivity

/**
 * The play-history screen lists the stored plays newest first; a long press selects one and the
 * delete action removes it from the list and from the database; "clear" empties both and shows
 * the empty state. "Not finished" lists the unfinished plays only; the no-history switch, once
 * confirmed, wipes the history and keeps new plays out of it.
 */
@RunWith(RobolectricTestRunner::class)
class RecentPlayFragmentTest {

    /** The play-history database outlives a test (its holder is a singleton): start empty. */
    @Before
    fun emptyHistory() = runBlocking(Dispatchers.IO) { RecentPlayManager.clearAllRecords() }

    private fun video(id: Int): MessageObject {
        val document = TLRPC.TL_document().apply {
            this.id = 991000L + id
            dc_id = 2
            mime_type = "video/mp4"
            file_name = "clip$id.mp4"
            size = 4096
        }
        val message = TLRPC.TL_message().apply {
            this.id = id
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
            dialog_id = 1002
            date = 1765800000
            message = ""
            media = TLRPC.TL_messageMediaDocument().apply { this.document = document }
        }
        return MessageObject(0, message, false)
    }

    private fun stored(): List<String> = runBlocking(Dispatchers.IO) {
        RecentPlayManager.topPlayHistoryFlow(50, 0).first().recentPlayInfos.map { it.fileName }
    }

    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.video_name)!!.text.toString() }
    }

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun historyIsListedDeletedAndCleared() {
        runBlocking(Dispatchers.IO) {
            for (id in 1..3) {
                RecentPlayManager.savePlayRecord(video(id), 10_000L * id, 60_000, false)
                Thread.sleep(5)
            }
        }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = RecentPlayFragment()
        activity.presentFragment(screen)
        val list = screen.fragmentView.findViewById<RecyclerView>(R.id.rv_data)!!
        await { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("clip3.mp4", "clip2.mp4", "clip1.mp4"), shown(list))

        list.getChildAt(1).performLongClick()
        assertTrue(screen.actionBar.isActionModeShowed)
        screen.actionBar.actionBarMenuOnItemClick.onItemClick(1)
        assertEquals(listOf("clip3.mp4", "clip1.mp4"), shown(list))
        await { stored() == listOf("clip3.mp4", "clip1.mp4") }

        screen.actionBar.actionBarMenuOnItemClick.onItemClick(0)
        (screen.visibleDialog as org.telegram.ui.ActionBar.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<String>(), shown(list))
        await { stored().isEmpty() }
    }

    @Test
    fun filterKeepsUnfinishedPlaysAndNoHistoryStopsRecording() {
        runBlocking(Dispatchers.IO) {
            RecentPlayManager.savePlayRecord(video(1), 10_000L, 60_000, false)
            Thread.sleep(5)
            RecentPlayManager.savePlayRecord(video(2), 60_000L, 60_000, true)
        }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val screen = RecentPlayFragment()
            activity.presentFragment(screen)
            val list = screen.fragmentView.findViewById<RecyclerView>(R.id.rv_data)!!
            await { list.adapter!!.itemCount == 2 }
            screen.fragmentView.findViewById<View>(R.id.btn_filter_no_finished)!!.performClick()
            await { shown(list) == listOf("clip1.mp4") }

            screen.actionBar.actionBarMenuOnItemClick.onItemClick(3)
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
            screen.onConfirm()
            await { stored().isEmpty() }
            runBlocking(Dispatchers.IO) { RecentPlayManager.savePlayRecord(video(3), 10_000L, 60_000, false) }
            assertEquals(emptyList<String>(), stored())
        } finally {
            lanmerex.prefs.LanmerexPrefs.globalPrefs().edit().putBoolean("is_open_no_history", false).commit()
            activity.actionBarLayout.removeAllFragments()
        }
    }

    @Test
    fun selectingAndDeselectingARowIsReportedAsSuch() {
        runBlocking(Dispatchers.IO) { RecentPlayManager.savePlayRecord(video(1), 10_000L, 60_000, false) }
        val info = runBlocking(Dispatchers.IO) { RecentPlayManager.topPlayHistoryFlow(50, 0).first() }.recentPlayInfos[0]
        val events = ArrayList<String>()
        val adapter = RecentPlayAdapter()
        adapter.selectionListener = object : IntSelectionListener {
            override fun onPageSelected(position: Int) { events.add("selected $position") }
            override fun onPageRemoved(position: Int) { events.add("removed $position") }
        }
        adapter.toggleSelection(info, 0)
        adapter.toggleSelection(info, 0)
        assertEquals(listOf("selected 0", "removed 0"), events)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVideoWithoutAThumbnailShowsTheDefaultCard() {
        val card = RecentPlayRoundView(RuntimeEnvironment.getApplication(), null)
        card.bindMessage(video(1))
        card.measure(View.MeasureSpec.makeMeasureSpec(124, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY))
        card.layout(0, 0, 124, 70)
        val bitmap = Bitmap.createBitmap(124, 70, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        // ic_video_default's grey, not the card's dark background.
        assertEquals(0xFFD0D3D8.toInt(), bitmap.getPixel(62, 20))
    }

    /** A play older than this week is labelled with its date, the year, month and day apart. */
    @Test
    fun olderPlayIsLabelledWithItsDate() {
        val now = java.util.Calendar.getInstance()
        val then = (now.clone() as java.util.Calendar).apply {
            add(java.util.Calendar.YEAR, -3)
            add(java.util.Calendar.MONTH, -6)
            set(java.util.Calendar.DAY_OF_MONTH, if (now.get(java.util.Calendar.DAY_OF_MONTH) > 2) 1 else 28)
        }
        val label = String.format("%d/%02d/%02d", then.get(java.util.Calendar.YEAR), then.get(java.util.Calendar.MONTH) + 1, then.get(java.util.Calendar.DAY_OF_MONTH))
        assertEquals(label, app.util2.TimeFormatter.formatTimeAgo(org.robolectric.RuntimeEnvironment.getApplication(), then.timeInMillis))
        // A month and a day back is no "Yesterday", and 52 weeks back is no weekday of this week.
        for (back in listOf(java.util.Calendar.MONTH to 1, java.util.Calendar.WEEK_OF_YEAR to 52)) {
            val old = (now.clone() as java.util.Calendar).apply { add(back.first, -back.second); if (back.second == 1) add(java.util.Calendar.DAY_OF_MONTH, -1) }
            assertEquals(java.text.SimpleDateFormat("yyyy/MM/dd").format(old.time),
                app.util2.TimeFormatter.formatTimeAgo(org.robolectric.RuntimeEnvironment.getApplication(), old.timeInMillis))
        }
    }
}
