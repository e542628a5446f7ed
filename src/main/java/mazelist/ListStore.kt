/*
 * A list that receivers follow through versioned emissions. submit hands over a new list; off the
 * main thread (the dispatcher set's background) it is diffed against the last published one with
 * the item callback, and published as a Delta of ListOps (the first list as a Snapshot). Lists are
 * published in submit order, and a list that a newer submit overtakes before its diff starts is
 * skipped. emissions replays the latest emission to a new collector, which takes it whole through
 * ListEmissionTracker when its base does not match. release stops the store.
 */
package mazelist

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import dispatch.DispatcherSet
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ListStore<T : Any>(
    dispatchers: DispatcherSet,
    private val callback: DiffUtil.ItemCallback<T>,
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.background)
    private val mutex = Mutex()
    private val lastSubmit = AtomicLong()
    private var published: List<T> = emptyList()
    private var version = 0L
    private val flow = MutableSharedFlow<ListEmission<T>>(
        replay = 1,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val emissions: Flow<ListEmission<T>> = flow

    fun submit(list: List<T>) {
        val target: List<T> = ArrayList(list)
        val id = lastSubmit.incrementAndGet()
        scope.launch {
            mutex.withLock {
                if (id != lastSubmit.get()) {
                    return@withLock
                }
                val base = version
                val ops = diff(published, target)
                published = target
                version = base + 1
                flow.emit(if (base == 0L) ListEmission.Snapshot(version, target) else ListEmission.Delta(base, version, ops, target))
            }
        }
    }

    fun release() {
        scope.cancel()
    }

    private fun diff(old: List<T>, new: List<T>): List<ListOp<T>> {
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(o: Int, n: Int) = callback.areItemsTheSame(old[o], new[n])
            override fun areContentsTheSame(o: Int, n: Int) = callback.areContentsTheSame(old[o], new[n])
            override fun getChangePayload(o: Int, n: Int) = callback.getChangePayload(old[o], new[n])
        }, true)
        // The edits are replayed on slots standing for the items; once all are replayed the slots
        // are in the new list's order, which tells which new items an insert or change carries.
        val slots = ArrayList<Slot>(old.size).apply { repeat(old.size) { add(Slot()) } }
        val recorded = ArrayList<Any>()
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                val added = List(count) { Slot() }
                slots.addAll(position, added)
                recorded.add(Recorded(position, added, null, insert = true))
            }

            override fun onRemoved(position: Int, count: Int) {
                repeat(count) { slots.removeAt(position) }
                recorded.add(ListOp.Remove(position, count))
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                slots.add(toPosition, slots.removeAt(fromPosition))
                recorded.add(ListOp.Move(fromPosition, toPosition))
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                recorded.add(Recorded(position, ArrayList(slots.subList(position, position + count)), payload, insert = false))
            }
        })
        slots.forEachIndexed { index, slot -> slot.index = index }
        return recorded.map { op ->
            if (op is Recorded) {
                val items = op.slots.map { new[it.index] }
                if (op.insert) ListOp.Insert(op.position, items) else ListOp.Change(op.position, items, op.payload)
            } else {
                @Suppress("UNCHECKED_CAST")
                op as ListOp<T>
            }
        }
    }

    private class Slot {
        var index = -1
    }

    private class Recorded(val position: Int, val slots: List<Slot>, val payload: Any?, val insert: Boolean)
}
