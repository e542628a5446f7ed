package com.lanmerex.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.common.MainEntranceHelper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.ui.LaunchActivity
import java.time.Duration

/**
 * The search pages as the program opens them (IMainEntrance.newSearchFragment): a query typed into
 * the action bar's field shows the backend's /discovery/search hits on the "All" page.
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

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun typedQueryShowsDiscoveryHits() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val search = MainEntranceHelper.newSearchFragment(null, null)
        assertNotNull(search)
        activity.presentFragment(search)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val field = find(search.actionBar, EditText::class.java)!!
        field.setText("kotlin")
        assertTrue(waitFor { texts(search.fragmentView).let { "Android Developers" in it && "@androiddev" in it } })
    }
}
