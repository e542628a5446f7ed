package mazelist

import androidx.recyclerview.widget.DiffUtil
import dispatch.DispatcherSet
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A receiver that applies a store's deltas ends with exactly the submitted list, and a change the
 * item callback gives a payload arrives as one Change carrying that payload (the search services
 * screen relabels tabs on payload 1 instead of rebuilding its strip).
 */
@RunWith(RobolectricTestRunner::class)
class ListStoreTest {

    private data class Tab(val id: String, val title: String)

    private object ByIdTitlePayload : DiffUtil.ItemCallback<Tab>() {
        override fun areItemsTheSame(oldItem: Tab, newItem: Tab) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Tab, newItem: Tab) = oldItem == newItem
        override fun getChangePayload(oldItem: Tab, newItem: Tab): Any? = if (oldItem.title != newItem.title) 1 else null
    }

    private fun ListStore<Tab>.await(version: Long) = runBlocking {
        withTimeout(5000) { emissions.first { it.version == version } }
    }

    @Test
    fun deltasRebuildTheListAndCarryThePayload() {
        val store = ListStore(DispatcherSet.provider(), ByIdTitlePayload)
        val tracker = ListEmissionTracker<Tab>()

        store.submit(listOf(Tab("a", "A"), Tab("b", "B"), Tab("c", "C")))
        assertEquals(EmissionKind.FULL_REFRESH, tracker.kindOf(store.await(1)))

        val reordered = listOf(Tab("c", "C"), Tab("d", "D"), Tab("a", "A"), Tab("e", "E"))
        store.submit(reordered)
        assertEquals(EmissionKind.DELTA, tracker.kindOf(store.await(2)))
        assertEquals(reordered, tracker.items)

        val renamed = listOf(Tab("c", "C"), Tab("d", "Dee"), Tab("a", "A"), Tab("e", "E"))
        store.submit(renamed)
        val delta = store.await(3) as ListEmission.Delta
        assertEquals(listOf(ListOp.Change(1, listOf(Tab("d", "Dee")), 1)), delta.ops)
        assertEquals(EmissionKind.DELTA, tracker.kindOf(delta))
        assertEquals(renamed, tracker.items)
        assertEquals(EmissionKind.NO_OP, tracker.kindOf(delta))
        store.release()
    }

    /** A local drag makes the copy differ from the store's: the next delta is not patched on it but replaces it whole. */
    @Test
    fun deltaAfterLocalMoveRebuildsAndRefreshPutsListBack() {
        val tracker = ListEmissionTracker<Tab>()
        val a = Tab("a", "A"); val b = Tab("b", "B"); val c = Tab("c", "C")
        tracker.kindOf(ListEmission.Snapshot(1, listOf(a, b, c)))
        assertEquals(true, tracker.moveItem(0, 2))
        assertEquals(listOf(b, c, a), tracker.items)
        assertEquals(true, tracker.refreshIfDirty())
        assertEquals(listOf(a, b, c), tracker.items)

        tracker.moveItem(0, 1)
        val delta = ListEmission.Delta(1, 2, listOf(ListOp.Remove(2, 1)), listOf(a, b))
        assertEquals(EmissionKind.FULL_REFRESH, tracker.kindOf(delta))
        assertEquals(listOf(a, b), tracker.items)
        assertEquals(false, tracker.refreshIfDirty())
    }
}
