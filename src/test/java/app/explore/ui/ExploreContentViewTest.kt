package app.explore.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.explore.detail.ExploreDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity
import com.lanmerex.search.SearchActivity

/**
 * The explore screen (IMainEntrance.newSearchExploreFragment) loads the catalogue from /discovery/explore and shows one row per category
 * (channels, groups, bots) before its closing tips row; a category's "More" opens that category's
 * detail screen.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreContentViewTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheCategoriesAndOpensOne() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // the program's entrance to the page: the explore screen loads its categories when it shows
        val screen = MainEntranceHelper.newSearchExploreFragment()
        activity.presentFragment(screen)
        val page = screen.fragmentView as ExploreContentView
        val list = page.findViewById<RecyclerView>(R.id.explore_recycler)!!
        await { (list.adapter?.itemCount ?: 0) >= 4 }
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, 1080, 6000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val categories = rows.filterIsInstance<CategoryView>()
        assertEquals(listOf("Channels", "Groups", "Bots"), categories.map { texts(it)[0] })
        assertTrue(texts(rows.last()).contains("Suggest it to us >"))

        texts(categories[1]).let { assertTrue(it.contains("More")) }
        fun find(v: View, text: String): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
            else -> null
        }
        find(categories[1], "More")!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.getLastFragment() is ExploreDetailFragment)
        // the search box opens the search pages (/discovery/search)
        page.findViewById<View>(R.id.explore_search_warp)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.getLastFragment() is SearchActivity)
        activity.actionBarLayout.removeAllFragments()
    }
}
