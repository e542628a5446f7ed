package com.lanmerex.explore.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.explore.view.FilterTagView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/**
 * The explore detail screen loads one category's sessions from /discovery/category (the caller's
 * language as the first filter) and shows them; picking a topic in the filter reloads the list
 * with only the sessions of that topic.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreDetailFragmentTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 2400)
    }

    private fun names(list: RecyclerView): List<String> {
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it).find<TextView>(R.id.tv_title).text.toString() }
    }

    @Test
    fun showsTheCategoryAndFiltersByTopic() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = ExploreDetailFragment(Bundle().apply {
            putString("category", "channel")
            putString("language", "en")
        })
        activity.presentFragment(screen)
        val root = screen.fragmentView!!
        val list = root.find<RecyclerView>(R.id.rv_data)
        await { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(EN, names(list))

        // the tags come from /discovery/category_filter: Language, then Topics
        val topics = root.find<FilterTagView>(R.id.tag2)
        await { topics.find<TextView>(R.id.tag_name).text == "Topics" }
        topics.performClick()
        val options = root.find<RecyclerView>(R.id.rv_filter_tag)
        assertEquals(View.VISIBLE, options.visibility)
        layout(options)
        val garden = (0 until options.childCount).map { options.getChildAt(it).find<TextView>(R.id.tag_name) }
            .first { it.text == "garden" }
        garden.performClick()
        assertEquals(View.GONE, options.visibility)
        await { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Gardeners"), names(list))
        assertEquals("garden", topics.find<TextView>(R.id.tag_name).text.toString())
    }

    private companion object {
        /** The catalogue's English channels, in its order (Recetas and Weltnachrichten are not). */
        val EN = listOf("Daily news", "Gardeners", "Tech digest", "Kotlin Weekly", "Android Developers",
            "Daily Recipes", "Travel Notes", "Kotlin Tips")
    }
}
