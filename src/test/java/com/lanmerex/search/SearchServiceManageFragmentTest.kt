package com.lanmerex.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.message.summary.AccountSession
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.search.manage.SearchServiceManageFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import org.telegram.ui.LaunchActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchServiceManageFragmentTest {
    private fun texts(root: View?, out: MutableList<String> = ArrayList()): List<String> {
        if (root is TextView && root.isShown) out.add(root.text.toString())
        if (root is ViewGroup) for (i in 0 until root.childCount) texts(root.getChildAt(i), out)
        return out
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** The account's services (one added on the backend) show in the manage screen's active list. */
    @Test
    fun manageScreenListsTheAccountsServices() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val n = System.nanoTime() % 1000
        val manager = AccountSession.forAccount(UserConfig.selectedAccount).getCacheHolder()
        var added = false
        manager.addEntryAsync("M$n", "managebot$n", null, { added = true }, null)
        assertTrue(waitFor { added })
        // Other tests may have added services before: the first active one is on screen.
        val first = manager.getState().activeEntries.first().name
        activity.presentFragment(SearchServiceManageFragment())
        assertTrue(waitFor { first in texts(activity.window.decorView) })
    }
}
