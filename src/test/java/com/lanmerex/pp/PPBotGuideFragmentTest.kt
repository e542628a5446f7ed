package com.lanmerex.pp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bot.ForegroundAccountState
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.maze.UserInForegroundHelp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import org.telegram.ui.ChatActivity
import org.telegram.ui.LaunchActivity
import java.time.Duration

/**
 * The tools page's EvraVio row: the account's bot info from the backend (/evravio/bot_info) shows
 * it; with no bot bound it opens the guide, whose button resolves the offered bot and opens its chat.
 */
@RunWith(RobolectricTestRunner::class)
class PPBotGuideFragmentTest {

    private var activity: LaunchActivity? = null

    @After
    fun tearDown() {
        activity?.actionBarLayout?.removeAllFragments()
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return done()
    }

    private fun clickText(root: View, text: String): Boolean {
        if (root is TextView && root.text.toString() == text) {
            var view: View = root
            while (!view.isClickable) view = view.parent as View
            return view.performClick()
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                if (clickText(root.getChildAt(i), text)) return true
            }
        }
        return false
    }

    @Test
    fun botRowOpensTheGuideAndItsButtonTheBotsChat() {
        UserInForegroundHelp.onBecameBackground()
        SignedInAccount.logIn()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        activity = launch
        UserInForegroundHelp.onBecameForeground()
        val account = UserConfig.selectedAccount
        assertTrue(waitFor { ForegroundAccountState.hasDisplayName(account) })

        val tools = MainEntranceHelper.newUsefulToolFragment()
        launch.presentFragment(tools)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(clickText(tools.fragmentView, "EvraVio Sponsor"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val guide = launch.actionBarLayout.lastFragment
        assertTrue(guide is PPBotGuideFragment)

        assertTrue(clickText(guide!!.fragmentView, "Open EvraVio"))
        assertTrue(waitFor { launch.actionBarLayout.lastFragment is ChatActivity })
        assertEquals(1005L, (launch.actionBarLayout.lastFragment as ChatActivity).dialogId)
    }
}
