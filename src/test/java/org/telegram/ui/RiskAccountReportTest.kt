package org.telegram.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.AppConfig
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * A chat whose user looks like a scam account (a name starting with Telegram, an incoming message
 * with buttons and a configured keyword) shows the risk banner; its Report opens ReportUserSheet,
 * whose reason reaches /user/report_user. A contact's chat shows no banner.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RiskAccountReportTest {

    @Test
    fun riskyChatShowsTheBannerAndReportsTheUser() {
        val server = BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            assertTrue(waitFor { AppConfig.instance.riskUserKeywords2.isNotEmpty() })
            val banner = "This account shows signs of a scam account. Be careful."
            activity.presentFragment(ChatActivity.of(1002L))
            assertTrue(waitFor { find(activity.window.decorView, "Hi Alex! Are you coming on Saturday?") != null })
            assertTrue(find(activity.window.decorView, banner) == null)

            activity.presentFragment(ChatActivity.of(1007L))
            val root = activity.window.decorView
            assertTrue(waitFor { find(root, banner) != null })
            find(root, "Report")!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = ShadowDialog.getLatestDialog().window!!.decorView
            assertTrue(waitFor { find(sheet, "Spam") != null })
            // the first reason is the unknown one (NumberUnknown, which a contact card with no number shows too)
            assertTrue(find(sheet, "Unknown") != null)
            tap(sheet, find(sheet, "Spam")!!)

            val labels = File(server.stateDir(), "labels.json")
            assertTrue(waitFor { labels.exists() && labels.readText().let { it.contains("\"reason\":\"Spam\"") && it.contains("1007") } })
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun closedBannerStaysClosedWhenTheChatOpensAgain() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            assertTrue(waitFor { AppConfig.instance.riskUserKeywords2.isNotEmpty() })
            val chat = ChatActivity.of(1007L)
            activity.presentFragment(chat)
            assertTrue(waitFor { chat.riskBanner?.visibility == View.VISIBLE })
            images(chat.riskBanner!!).last().performClick()
            assertTrue(chat.riskBanner!!.visibility == View.GONE)
            chat.finishFragment(false)

            val again = ChatActivity.of(1007L)
            activity.presentFragment(again)
            assertTrue(waitFor { again.messages.isNotEmpty() })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertTrue(again.riskBanner!!.visibility == View.GONE)
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    private fun images(view: View): List<View> =
        if (view is android.widget.ImageView) listOf(view)
        else if (view is ViewGroup) (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else emptyList()

    /** A finger down and up on the view's middle (list rows answer touches, not performClick). */
    private fun tap(root: View, target: View) {
        val rootAt = IntArray(2).also { root.getLocationOnScreen(it) }
        val at = IntArray(2).also { target.getLocationOnScreen(it) }
        val x = at[0] - rootAt[0] + target.width / 2f
        val y = at[1] - rootAt[1] + target.height / 2f
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && text.contentEquals(view.text)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }
}
