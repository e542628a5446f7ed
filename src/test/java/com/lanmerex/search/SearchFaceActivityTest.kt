package com.lanmerex.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.ui.LaunchActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchFaceActivityTest {
    private fun texts(root: View?, out: MutableList<String> = ArrayList()): List<String> {
        if (root is TextView && root.isShown) out.add(root.text.toString())
        if (root is ViewGroup) for (i in 0 until root.childCount) texts(root.getChildAt(i), out)
        return out
    }
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root) && root.isShown) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }
    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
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
    fun searchShowsResults() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val face = SearchFaceActivity()
        activity.presentFragment(face)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        face.fragmentView!!.findViewById<View>(org.telegram.messenger.R.id.search_face_enter_hit_root)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val top = activity.lastFragment as SearchServiceSearchFragment
        val field = find(top.actionBar, EditText::class.java)!!
        field.setText("kotlin")
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        val ok = waitFor { "Android Developers" in texts(activity.window.decorView) }
        assertTrue(ok)
        // The account's search components outlive the test: drop this search so later tests start clean.
        val repository = searchcomponents.SearchComponents.get(org.telegram.messenger.UserConfig.selectedAccount).repository
        repository.executions.value.toList().forEach { repository.release(it.executionId) }
    }
}
