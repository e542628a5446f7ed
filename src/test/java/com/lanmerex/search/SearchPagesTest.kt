package com.lanmerex.search

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import app.search3.SearchEnterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.ui.DialogsActivity
import org.telegram.ui.LaunchActivity
import java.time.Duration

/**
 * The search pages as the program opens them: the home's chat list search (DialogsActivity with
 * useTurribtSearch) shows the typed text's entry, which opens the pages (IMainEntrance.newSearchFragment)
 * with that text in their field and the backend's /discovery/search hits on the "All" page; a hit
 * opens its t.me link in the program.
 */
@RunWith(RobolectricTestRunner::class)
class SearchPagesTest {

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root) && root.isShown) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun texts(root: View, out: MutableList<String> = ArrayList()): List<String> {
        if (root is TextView && root.isShown) out.add(root.text.toString())
        if (root is ViewGroup) for (i in 0 until root.childCount) texts(root.getChildAt(i), out)
        return out
    }

    private fun textView(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) textView(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun chatListSearchEntryOpensThePagesWithItsText() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val dialogs = DialogsActivity(Bundle().apply { putBoolean("useTurribtSearch", true) })
        activity.presentFragment(dialogs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        dialogs.actionBar.openSearchField("kotlin", false)
        val entry = find(dialogs.fragmentView, SearchEnterView::class.java)!!
        entry.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val search = activity.actionBarLayout.lastFragment as SearchActivity
        assertEquals("kotlin", find(search.actionBar, EditText::class.java)!!.text.toString())
        assertTrue(waitFor { texts(search.fragmentView).let { "Android Developers" in it && "@androiddev" in it } })

        // a hit opens its link in the program (LaunchActivity takes t.me links)
        var row: View? = textView(search.fragmentView, "Android Developers")
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        assertEquals("https://t.me/androiddev", shadowOf(activity).nextStartedActivity.dataString)
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun pagesComeBackWhenTheActivityIsRestored() {
        BackendServer.start()
        SignedInAccount.logIn()
        val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        controller.get().presentFragment(SearchActivity(Bundle().apply { putString("search_key", "kotlin") }))
        assertTrue(waitFor { controller.get().supportFragmentManager.fragments.any { it is SearchResultFragment } })

        // the system saves the pages with the activity and brings them back in a new one
        val state = Bundle()
        controller.saveInstanceState(state)
        val restored = Robolectric.buildActivity(LaunchActivity::class.java).setup(state).get()
        assertTrue(restored.supportFragmentManager.fragments.any { it is SearchResultFragment })
        controller.get().actionBarLayout.removeAllFragments()
        restored.actionBarLayout.removeAllFragments()
    }
}
