package com.lanmerex.music.view

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.server.BackendServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.telegram.ui.LaunchActivity

/**
 * The playlist screen as the tools page opens it: a playlist made with the name dialog is created
 * on the backend and shows up as a row of the list.
 */
@RunWith(RobolectricTestRunner::class)
class PlayListFragmentTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun find(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun createdPlaylistIsListed() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = PlayListFragment()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val name = "Road trip " + (System.nanoTime() % 10000)
        screen.actionBar.actionBarMenuOnItemClick.onItemClick(3)
        val dialog = screen.createDialog!!
        dialog.findViewById<EditText>(org.telegram.messenger.R.id.edit_name)!!.setText(name)
        dialog.listener!!.onConfirm()
        await {
            val list = find(screen.fragmentView!!) ?: return@await false
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            val shown = ArrayList<String>()
            texts(list, shown)
            shown.contains(name)
        }
    }
}
