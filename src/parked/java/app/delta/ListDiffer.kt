/*
 * Turns submitted lists into a versioned stream of snapshots and deltas. submitList queues an
 * unmodifiable copy in a conflated channel, and a worker coroutine drains it through
 * applySnapshot. applySnapshot diffs against the current state with DiffUtil, records the
 * callbacks in Recorder, and drops the delta if it is invalid, too large or fails replay. It then
 * advances state and publishes to a shared flow. observeChanges gives each collector a delta only
 * when the delta's base version matches the last version that collector saw, and a full snapshot
 * otherwise.
 */
package app.delta

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import dispatch.DispatcherSet
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Converts [submitList] calls into typed [Emission]s.
 *
 * Each [observeChanges] collector starts from the current snapshot and then receives either a
 * delta or, when no delta matches the version it last saw, a fresh snapshot.
 */
class ListDiffer(
    dispatchers: DispatcherSet,
    private val itemDiff: Reconciler,
    private val threshold: Float = 0.5F,
) {
    /**
     * Changes hold tokens rather than final indices; toOperation resolves them against the target
     * snapshot once buildResult has numbered the holders, returning null when ListDeltas.gather
     * yields null.
     */
    private sealed interface RecordedChange {
        fun toOperation(targetSnapshot: List<Any>): ListOperation?

        data class Insert(val position: Int, val tokens: List<RevisionHolder>) : RecordedChange {
            override fun toOperation(targetSnapshot: List<Any>): ListOperation? =
                ListDeltas.gather(tokens, targetSnapshot)?.let { ListOperation.InsertRange(position, it) }
        }

        data class Remove(val position: Int, val count: Int) : RecordedChange {
            override fun toOperation(targetSnapshot: List<Any>): ListOperation =
                ListOperation.RemoveRange(position, count)
        }

        data class Change(
            val position: Int,
            val tokens: List<RevisionHolder>,
            val payload: Any?,
        ) : RecordedChange {
            override fun toOperation(targetSnapshot: List<Any>): ListOperation? =
                ListDeltas.gather(tokens, targetSnapshot)?.let { ListOperation.ChangeRange(position, it, payload) }
        }

        data class Move(
            val fromPosition: Int,
            val toPosition: Int,
        ) : RecordedChange {
            override fun toOperation(targetSnapshot: List<Any>): ListOperation =
                ListOperation.Move(fromPosition, toPosition)
        }
    }

    /**
     * Keeps one RevisionHolder per old item and replays DiffUtil's callbacks on that mirror, so
     * after dispatch the holders sit at their new-list positions; invalid latches on the first
     * out-of-range callback.
     */
    private class Recorder(
        capacity: Int,
        private val newSnapshot: List<Any>,
    ) : ListUpdateCallback {
        /**
         * Holders start unnumbered; buildResult assigns every holder its index only after all
         * callbacks have run.
         */
        private val items = ArrayList<RevisionHolder>(capacity).apply {
            repeat(capacity) { add(RevisionHolder()) }
        }
        private val changes = ArrayList<RecordedChange>()
        private var changeCount = 0
        private var invalid = false

        /**
         * True means the delta should be discarded: with 7 changed items, old size 10 and new size
         * 12, 7/12 ≈ 0.58 ≥ 0.5 returns true. An invalid recording also returns true; two empty
         * lists return false.
         */
        fun isWithinThreshold(threshold: Float, oldSize: Int, newSize: Int): Boolean {
            if (invalid) return true
            val divisor = max(oldSize, newSize)
            if (divisor <= 0) return false
            return changeCount.toFloat() / divisor >= threshold
        }

        /**
         * The size check catches a callback sequence that did not reproduce the new length; the
         * non-local return inside mapNotNull makes the whole result null if any change fails to
         * resolve.
         */
        fun buildResult(): List<ListOperation>? {
            if (invalid || items.size != newSnapshot.size) return null
            var position = 0
            for (holder in items) {
                holder.setValue(position++)
            }
            return ListDeltas.toOperationList(
                changes.mapNotNull { change -> change.toOperation(newSnapshot) ?: return null },
            )
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (invalid || !ListDeltas.isRangeWithin(position, count, items.size)) {
                invalid = true
                return
            }
            // subList is a view over items that later inserts or removals would invalidate, so the
            // holders are copied.
            changes += RecordedChange.Change(position, ArrayList(items.subList(position, position + count)), payload)
            changeCount += count
        }

        override fun onInserted(position: Int, count: Int) {
            // position equal to items.size is allowed, since it appends at the end.
            if (invalid || position < 0 || position > items.size || count < 0) {
                invalid = true
                return
            }
            val inserted = ArrayList<RevisionHolder>(count).apply {
                repeat(count) { add(RevisionHolder()) }
            }
            items.addAll(position, inserted)
            changes += RecordedChange.Insert(position, inserted)
            changeCount += count
        }

        override fun onRemoved(position: Int, count: Int) {
            if (invalid || !ListDeltas.isRangeWithin(position, count, items.size)) {
                invalid = true
                return
            }
            // Removing at the same index count times deletes a contiguous block because later
            // items shift down each time.
            repeat(count) { items.removeAt(position) }
            changes += RecordedChange.Remove(position, count)
            changeCount += count
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            if (
                invalid ||
                fromPosition < 0 ||
                fromPosition >= items.size ||
                toPosition < 0 ||
                toPosition >= items.size
            ) {
                invalid = true
                return
            }
            val holder = items.removeAt(fromPosition)
            items.add(toPosition, holder)
            changes += RecordedChange.Move(fromPosition, toPosition)
            // A move counts as one changed item toward the threshold.
            changeCount++
        }
    }

    private val scope = CoroutineScope(
        SupervisorJob() + dispatchers.default,
    )

    /**
     * Conflated: only the newest unprocessed list is kept, so rapid submissions skip intermediate
     * lists, which never get a version, and trySend never suspends.
     */
    private val pending = Channel<List<Any>>(Channel.CONFLATED)
    /**
     * Written only by the worker, read from any thread by getSnapshot and observeChanges; volatile
     * makes the latest assignment visible.
     */
    @Volatile
    private var state = SourceState()

    /**
     * replay = 1 hands a new collector the latest emission; DROP_OLDEST keeps emit from
     * suspending, so a slow collector can miss versions and then gets a snapshot instead of a
     * delta.
     */
    private val updates = MutableSharedFlow<InternalEmission>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Replays the operations on a copy of the old list and requires every resulting item to match
     * the new item at the same index under both canMerge and isEquivalent.
     */
    private fun verifyDiff(
        oldList: List<Any>,
        newList: List<Any>,
        operations: List<ListOperation>,
    ): Boolean {
        if (!ListDeltas.isApplicable(oldList.size, operations)) return false
        val replayed = ArrayList(oldList)
        for (operation in operations) {
            ListDeltas.apply(replayed, operation)
        }
        if (replayed.size != newList.size) return false
        replayed.indices.forEach { index ->
            if (
                !itemDiff.canMerge(replayed[index], newList[index]) ||
                !itemDiff.isEquivalent(replayed[index], newList[index])
            ) {
                return false
            }
        }
        return true
    }

    private fun calculateDiff(oldList: List<Any>, newList: List<Any>): List<ListOperation>? {
        val recorder = Recorder(oldList.size, newList)
        // Passing true enables move detection, so onMoved callbacks can reach the recorder.
        val diffResult = DiffUtil.calculateDiff(ItemDiffCallback(oldList, newList, itemDiff), true)
        diffResult.dispatchUpdatesTo(recorder)
        // Recorder validity is checked first, then the size threshold, and replay verification
        // runs last.
        val operations = recorder.buildResult() ?: return null
        if (recorder.isWithinThreshold(threshold, oldList.size, newList.size)) return null
        return operations.takeIf { verifyDiff(oldList, newList, it) }
    }

    private suspend fun applySnapshot(newList: List<Any>) {
        val currentState = state
        // A list equal by List.equals keeps the version and emits nothing; only the stored
        // reference is replaced.
        if (currentState.snapshot == newList) {
            state = currentState.copy(snapshot = newList)
            return
        }
        val newVersion = currentState.version + 1L
        // State advances before the update is published, so getSnapshot() can already read the
        // newer version while the emit below is still pending.
        val previousVersion = currentState.version
        val delta = calculateDiff(currentState.snapshot, newList)?.let {
            Emission.Delta(
                baseVersion = previousVersion,
                version = newVersion,
                operations = it,
                targetSnapshot = newList,
            )
        }
        state = SourceState(newVersion, newList)
        updates.emit(InternalEmission(version = newVersion, targetSnapshot = newList, delta = delta))
    }

    /**
     * Closes the pending submissions and cancels the worker.
     */
    fun close() {
        // Once closed, later submitList calls fail through trySend's result rather than throwing.
        pending.close()
        scope.cancel()
    }

    fun getSnapshot(): Emission.Snapshot {
        val current = state
        return Emission.Snapshot(current.version, current.snapshot)
    }

    /**
     * An update published between reading state and subscribing still arrives through the replayed
     * emission. If the collector is at version 3 and receives version 5 whose delta is based on 4,
     * it gets a snapshot of 5.
     */
    fun observeChanges(): Flow<Emission> =
        flow {
            val current = state
            var version = current.version
            emit(Emission.Snapshot(current.version, current.snapshot))
            updates.collect { internal ->
                if (internal.version <= version) return@collect
                val delta = internal.delta
                emit(
                    if (delta == null || delta.baseVersion != version) {
                        Emission.Snapshot(internal.version, internal.targetSnapshot)
                    } else {
                        delta
                    },
                )
                version = internal.version
            }
        }

    fun submitList(items: List<Any>) {
        // The copy keeps later changes by the caller out of the stored snapshot.
        pending.trySend(ListDeltas.unmodifiableCopy(items))
    }

    /**
     * Adapts Reconciler to DiffUtil: canMerge decides identity, isEquivalent decides contents and
     * merge supplies the change payload.
     */
    private class ItemDiffCallback(
        private val oldItems: List<Any>,
        private val newItems: List<Any>,
        private val itemDiff: Reconciler,
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            itemDiff.canMerge(oldItems[oldItemPosition], newItems[newItemPosition])

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            itemDiff.isEquivalent(oldItems[oldItemPosition], newItems[newItemPosition])

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
            itemDiff.merge(oldItems[oldItemPosition], newItems[newItemPosition])
    }

    init {
        // The worker applies lists one at a time in arrival order and stops when the channel
        // closes or the scope is cancelled.
        scope.launch {
            for (snapshot in pending) {
                applySnapshot(snapshot)
            }
        }
    }
}
