package app.list

import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.DomainContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A change in the shared data reaches each child at the position its mapper gives; a position the
 * mapper moves out of the child's range makes the child refresh whole.
 */
@RunWith(RobolectricTestRunner::class)
class CompositeAdapterTest {

    @Test
    fun childHearsParentChangesAtMappedPositions() {
        val parent = CompositeAdapter()
        parent.setData(listOf("a", "b", "c"))
        val child = parent.createChildAdapter(object : DomainContext {})
        // A header row in front of the parent's items: parent item n is child row n + 1.
        child.setMapper(object : CompositeAdapter.ChildAdapter.DataSource {
            override fun getItemCount() = child.parent.itemCount + 1
            override fun getData(): List<*> = child.parent.getData()!!
            override fun getData(position: Int): Any = if (position == 0) "header" else child.parent.getData(position - 1)
            override fun positionMoveTo(position: Int) = position + 1
        })
        val calls = ArrayList<String>()
        child.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { calls.add("all") }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { calls.add("changed $positionStart+$itemCount $payload") }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { calls.add("inserted $positionStart+$itemCount") }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { calls.add("removed $positionStart+$itemCount") }
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { calls.add("moved $fromPosition>$toPosition") }
        })

        parent.notifyItemChanged(1, 0)
        parent.notifyItemRemoved(0)
        parent.notifyItemMoved(0, 1)
        parent.notifyItemChanged(3)      // maps to row 4, past the child's 4 rows
        parent.notifyDataSetChanged()

        assertEquals(listOf("changed 2+1 0", "removed 1+1", "moved 1>2", "all", "all"), calls)
        assertEquals("b", child.getData(2))
    }
}
