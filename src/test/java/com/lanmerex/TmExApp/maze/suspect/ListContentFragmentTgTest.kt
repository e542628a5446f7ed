package com.lanmerex.TmExApp.maze.suspect

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The list base: the empty view follows the adapter's item count, and with no more pages the
 * refresh layout stops offering load-more.
 */
@RunWith(RobolectricTestRunner::class)
class ListContentFragmentTgTest {

    class Items(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    private fun loadMoreEnabled(fragment: ListContentFragmentTg): Boolean =
        SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
            .apply { isAccessible = true }.getBoolean(fragment.contentLayout)

    @Test
    fun emptyViewFollowsItemsAndLastPageStopsLoadMore() {
        var more = true
        val fragment = object : ListContentFragmentTg() {
            override fun hasMore() = more
        }
        fragment.createView(RuntimeEnvironment.getApplication())
        val items = Items(0)
        fragment.recyclerView!!.adapter = items

        fragment.refreshEmptyView()
        assertEquals(View.VISIBLE, fragment.emptyView!!.visibility)
        items.count = 3
        fragment.refreshEmptyView()
        assertEquals(View.GONE, fragment.emptyView!!.visibility)

        fragment.resetRefreshState()
        assertTrue(loadMoreEnabled(fragment))
        more = false
        fragment.resetRefreshState()
        assertFalse(loadMoreEnabled(fragment))
    }
}
