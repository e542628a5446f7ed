package com.lanmerex.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.bot.session.ChatType
import app.bot.session.ProviderType
import app.bot.session.SearchState
import app.search.state.SearchResultPageState
import app.search2.UnifiedSearchResultItem
import com.lanmerex.life.ServerBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * One search service's result page, found by its host on ServerBus: the host's rows are shown
 * (items win over a timeout flag), and a timed-out empty page offers Retry, which asks the host to
 * retry that session.
 */
@RunWith(RobolectricTestRunner::class)
class SearchServiceResultFragmentTest {

    private fun texts(root: View, out: MutableList<String> = ArrayList()): List<String> {
        if (root is TextView && root.isShown) out.add(root.text.toString())
        if (root is ViewGroup) for (i in 0 until root.childCount) texts(root.getChildAt(i), out)
        return out
    }

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.isShown && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun state(items: List<UnifiedSearchResultItem>, timeout: Boolean) = SearchResultPageState(
        executionId = "e1", serviceId = "bot1", sessionId = "s1",
        stage = if (timeout) SearchState.TIMEOUT else SearchState.RESULT_READY,
        items = items, resultRevision = if (timeout) 2L else 1L, updatedResultKey = null,
        canLoadMore = false, isRefreshing = false, isLoadingMore = false,
        isTimeout = timeout, isEmpty = items.isEmpty(), query = "dev",
    )

    @Test
    fun showsHostRowsAndRetriesTimedOutSession() {
        val retried = ArrayList<String?>()
        val listeners = ArrayList<SearchPageHost.Listener>()
        val item = UnifiedSearchResultItem(
            resultKey = "r1", serviceId = "bot1", sourceKind = ProviderType.BOT,
            title = "Android Developers", username = "androiddev", type = ChatType.CHANNEL, memberCount = 12_345L,
        )
        var current = state(listOf(item), timeout = true)
        val host = object : SearchPageHost {
            override fun getPageState(executionId: String, serviceId: String) = current
            override fun onItemClick(item: UnifiedSearchResultItem) {}
            override fun onLoadMore(serviceId: String, sessionId: String?) {}
            override fun onRefresh(serviceId: String, sessionId: String?) {}
            override fun onRetry(serviceId: String, sessionId: String?) { retried.add(sessionId) }
            override fun onPageEmpty(serviceId: String) {}
            override fun registerSubPage(subPage: SearchPageHost.Listener) { listeners.add(subPage) }
            override fun unregisterSubPage(subPage: SearchPageHost.Listener) { listeners.remove(subPage) }
        }
        ServerBus.getInstance().register("test_search_host", host)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = SearchServiceResultFragment.newInstance("test_search_host", "e1", "bot1", 0)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.requireView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        page.requireView().layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(page.requireView())
        assertTrue(shown.toString(), "Android Developers" in shown && "@androiddev" in shown && "Channel" in shown && "12K" in shown)
        assertTrue(find(page.requireView(), "Retry") == null)

        current = state(emptyList(), timeout = true)
        listeners.single().onPageChanged("e1", "bot1")
        shadowOf(Looper.getMainLooper()).idle()
        find(page.requireView(), "Retry")!!.performClick()
        assertEquals(listOf<String?>("s1"), retried)
    }
}
