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
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import org.telegram.messenger.R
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

    /** The add row's dialog: a user who is no bot is refused and the dialog stays; a bot found on the messenger is added. */
    @Test
    fun addDialogAddsOnlyABotFoundOnTheMessenger() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val manager = AccountSession.forAccount(UserConfig.selectedAccount).getCacheHolder()
        val screen = SearchServiceManageFragment()
        activity.presentFragment(screen)
        var row: View? = null
        assertTrue(waitFor { row = find(screen.fragmentView, "Add a search service"); row != null })
        while (row != null && !row!!.hasOnClickListeners()) row = row!!.parent as? View
        row!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        root.findViewById<EditText>(R.id.name_input)!!.setText("Chan")
        root.findViewById<EditText>(R.id.username_input)!!.setText("alexmorgan")
        root.findViewById<View>(R.id.confirm)!!.performClick()
        assertTrue(waitFor { "This bot could not be found." in texts(root) })
        assertTrue(dialog.isShowing)
        root.findViewById<EditText>(R.id.username_input)!!.setText("channel_search_bot")
        root.findViewById<View>(R.id.confirm)!!.performClick()
        assertTrue(waitFor { !dialog.isShowing && manager.getState().activeEntries.any { it.botUsername == "channel_search_bot" } })
        activity.actionBarLayout.removeAllFragments()
    }

    /** A row's delete icon removes the service (it stays listed as recoverable); its add icon then restores it. */
    @Test
    fun rowIconRemovesAndRestoresAService() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val n = System.nanoTime() % 1000
        val manager = AccountSession.forAccount(UserConfig.selectedAccount).getCacheHolder()
        var added = false
        manager.addEntryAsync("R$n", "removebot$n", null, { added = true }, null)
        assertTrue(waitFor { added })
        val screen = SearchServiceManageFragment()
        activity.presentFragment(screen)
        fun icon(): View? = (find(screen.fragmentView, "@removebot$n")?.parent as? ViewGroup)?.findViewById(R.id.action_icon)
        assertTrue(waitFor { icon() != null })
        icon()!!.performClick()
        assertTrue(waitFor { manager.getState().activeEntries.none { it.botUsername == "removebot$n" } })
        assertTrue(manager.getState().recoverableManualEntries.any { it.botUsername == "removebot$n" })
        assertTrue(waitFor { icon() != null && find(screen.fragmentView, "R$n")!!.alpha == 0.5f })
        icon()!!.performClick()
        assertTrue(waitFor { manager.getState().activeEntries.any { it.botUsername == "removebot$n" } })
        activity.actionBarLayout.removeAllFragments()
    }

    private fun find(root: View?, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
