/*
 * Turns lists posted from any thread into one ordered stream of versioned snapshots and deltas.
 * submit, submitAndAwait and acceptVersion update the shared version state under one lock and keep
 * at most one pending submission. A single worker coroutine, woken through a conflated channel,
 * drains that slot and calls publishEmission. publishEmission diffs the last published list
 * against the new one and pushes the result into a one-slot replay buffer. asFlow sends each
 * collector a delta when the delta's base matches what that collector last saw, and a full
 * snapshot otherwise; closing or a worker failure cancels everything and fails the pending
 * submission.
 */
package app.list.diff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import app.dispatch.DispatcherSet
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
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
 * Post-filtered `List<T>`의 source-wide coordinator.
 *
 * submit 시점의 old list와 [PairHandler] 기반 DiffUtil callback으로 [ListChange]를 기록하고,
 * 첫 emission이거나 change 비율이 threshold 이상이거나 검증에 실패하면 snapshot을 emit한다.
 * adapter별 publisher가 아니라 source-wide version으로 동작하므로 multiple collector도 같은 version 순서를 공유한다.
 *
 * 지속적인 submit pressure에서는 보류된 최신 submission만 유지하고, 밀려난 submission의 ack는
 * superseded로 완료한다.
 */
class AsyncListEmissionSource<T : Any>(
    dispatchers: DispatcherSet,
    private val itemDiff: PairHandler<T>,
    private val threshold: Float = 0.50f,
) {
    /**
     * The worker launched in init runs in this scope, and cancel tears the scope down.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default)

    /**
     * Guards versionCounter, lastVersion, pendingEmission and closed; snapshot is also replaced
     * inside it so the superseded check and the commit happen together.
     */
    private val lock = Any()
    /**
     * Bumped on every accepted post and every version advance in acceptVersion; a submission stays
     * current only while its id equals this counter. Example: a post gets id 5, then acceptVersion
     * with a newer version bumps the counter to 6, so publishing id 5 returns SUPERSEDED.
     */
    private var versionCounter = 0L
    /**
     * 지금까지 수락된 upstream version 중 최신 값.
     */
    private var lastVersion: Long? = null
    /**
     * Single slot: each accepted post replaces it, so the worker never sees more than one waiting
     * submission.
     */
    private var pendingEmission: ListSubmission<T>? = null
    private var closed = false
    /**
     * Conflated, so many posts between worker wakeups collapse into one signal; the inner loop
     * then reads whatever is pending at that moment.
     */
    private val trigger = Channel<Unit>(Channel.CONFLATED)
    /**
     * replay = 1 lets a collector that starts collecting late still receive the latest
     * publication; if a collector misses intermediate entries, asFlow falls back to a snapshot
     * because the delta base no longer matches.
     */
    private val emissionBuffer = MutableSharedFlow<InternalEmission<T>>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Volatile so asFlow and the early equality check in publishEmission can read the latest
     * published state without taking the lock.
     */
    @Volatile
    private var snapshot = SourceState<T>()

    init {
        scope.launch {
            try {
                // trigger가 올 때마다 보류된 submission을 더 이상 없을 때까지 소진한다.
                for (ignored in trigger) {
                    while (true) {
                        // Taking and clearing the slot in one locked step means a concurrent post
                        // either lands before this read or becomes the next item to drain.
                        val next = synchronized(lock) {
                            pendingEmission.also { pendingEmission = null }
                        } ?: break
                        try {
                            when (publishEmission(next)) {
                                SubmissionStatus.PUBLISHED -> next.markPublished()
                                SubmissionStatus.SUPERSEDED -> next.markSuperseded()
                            }
                        } catch (throwable: Throwable) {
                            // The failing submission's ack is failed first; the rethrow ends the
                            // loop, and the finally block then closes the whole source.
                            next.fail(throwable)
                            throw throwable
                        }
                    }
                }
            } finally {
                // Runs on normal end, cancellation or failure alike, marking the source closed and
                // failing whatever is still pending.
                this@AsyncListEmissionSource.cancel(CancellationException("AsyncListEmissionSource worker stopped"))
            }
        }
    }

    /**
     * [version]이 마지막으로 수락된 version 이상이면 수락한다.
     *
     * 상태는 lock 안에서 원자적으로 갱신하고, 밀려난 pending submission은 lock 밖에서
     * superseded로 완료한다.
     */
    fun acceptVersion(version: Long): Boolean {
        // Example: with lastVersion 7, version 6 returns false, 7 returns true without changing
        // state, and 8 advances lastVersion and versionCounter and drops the pending submission.
        val staleSubmission: ListSubmission<T>?
        val accepted: Boolean
        synchronized(lock) {
            if (closed) {
                accepted = false
                staleSubmission = null
            } else {
                val last = lastVersion
                when {
                    last == null || version >= last -> {
                        accepted = true
                        if (last == null || last != version) {
                            // source frame은 version이 바뀔 때만 전진한다.
                            lastVersion = version
                            // Bumping the counter also makes any submission the worker is
                            // currently diffing fail isSuperseded, not only the pending one.
                            versionCounter++
                            staleSubmission = pendingEmission
                            pendingEmission = null
                        } else {
                            staleSubmission = null
                        }
                    }
                    else -> {
                        accepted = false
                        staleSubmission = null
                    }
                }
            }
        }
        // Completed outside the lock so the submission's completion work does not run while the
        // lock is held.
        staleSubmission?.markSuperseded()
        return accepted
    }

    fun close() = cancel(CancellationException("AsyncListEmissionSource is closed"))

    /**
     * Sets closed so later posts are rejected in postList; cancelling trigger ends the worker's
     * for loop.
     */
    fun cancel(cause: CancellationException) {
        var staleSubmission: ListSubmission<T>? = null
        synchronized(lock) {
            closed = true
            staleSubmission = pendingEmission
            pendingEmission = null
        }
        staleSubmission?.fail(cause)
        trigger.cancel()
        scope.cancel()
    }

    /**
     * Each collector keeps its own lastEmittedVersion and starts from the current snapshot, so
     * collectors that start at different times still see the same version numbers.
     */
    fun asFlow(): Flow<Emission<T>> = flow {
        val initial = snapshot
        var lastEmittedVersion = initial.version
        emit(Emission.Snapshot(initial.version, initial.snapshot, initial.upstreamGeneration))
        emissionBuffer.collect { internal ->
            // 이미 내보낸 version 이하의 replay는 건너뛴다.
            if (internal.version <= lastEmittedVersion) return@collect
            val delta = internal.delta
            // A delta is valid only against the exact version it was computed from. Example: a
            // collector last saw 3 and the buffer now holds version 5 with base 4, so it receives
            // a full snapshot of 5.
            val emission = if (delta == null || delta.baseVersion != lastEmittedVersion) {
                Emission.Snapshot(internal.version, internal.targetSnapshot, internal.upstreamGeneration)
            } else {
                delta
            }
            emit(emission)
            lastEmittedVersion = internal.version
        }
    }

    /**
     * Submits a post-filtered snapshot for [version].
     *
     * Source-level monotonic LWW가 적용되어, 이미 수락된 version보다 작은 값은 버려진다 (stale submit).
     * `version >= lastVersion` 또는 `version == null`만 허용한다.
     *
     * This API does not suspend and can be called from any thread. Only the latest pending version is published.
     */
    fun submit(items: List<T>, version: Long? = null) {
        // A null ack makes rejections and supersession silent for the caller.
        postList(items, version = version, ack = null)
    }

    /**
     * List를 post하고 해당 submission이 publish되거나 superseded될 때까지 suspend한다.
     *
     * source가 이미 닫혀 있으면 취소된다. 보류 queue가 무한히 커지지 않도록 마지막 미처리 submission만 유지한다.
     */
    suspend fun submitAndAwait(items: List<T>?, version: Long?): SubmissionStatus =
        CompletableDeferred<SubmissionStatus>().also { ack ->
            postList(items, version = version, ack = ack)
        }.await()

    /**
     * A null version is accepted unless the source is closed, and it leaves lastVersion unchanged;
     * a non-null version below lastVersion is stale, and an equal or higher one becomes the new
     * lastVersion.
     */
    private fun postList(
        items: List<T>?,
        version: Long?,
        ack: CompletableDeferred<SubmissionStatus>?,
    ) {
        // Done before taking the lock so the conversion does not hold it.
        val snapshotItems = items.snapshotReadOnly()
        var rejectedClosed = false
        var rejectedStale = false
        var stale: ListSubmission<T>? = null
        synchronized(lock) {
            val last = lastVersion
            when {
                closed -> rejectedClosed = true
                version == null -> {}
                last != null && version < last -> rejectedStale = true
            }
            if (!rejectedClosed && !rejectedStale) {
                versionCounter++
                val pendingVersion = versionCounter
                if (version != null) {
                    lastVersion = version
                }
                stale = pendingEmission
                // 최신 보류 submission만 유지하고, 밀려난 submission은 lock 밖에서 superseded로 완료한다.
                pendingEmission = ListSubmission(
                    id = pendingVersion,
                    items = snapshotItems,
                    upstreamGeneration = version,
                    ack = ack,
                )
            }
        }
        // A closed rejection cancels the ack so submitAndAwait throws CancellationException; a
        // stale one resolves as SUPERSEDED.
        if (rejectedClosed) {
            ack?.cancel(CancellationException("AsyncListEmissionSource is closed"))
        } else if (rejectedStale) {
            ack?.complete(SubmissionStatus.SUPERSEDED)
        } else {
            stale?.markSuperseded()
            // trySend does not suspend; once the channel is cancelled it returns a failed result
            // instead of throwing.
            trigger.trySend(Unit)
        }
    }

    /**
     * Called only under the lock. A submission is stale if the source closed, if any later post or
     * version advance changed the counter, or if its own upstream version is no longer the latest.
     */
    private fun isSuperseded(submission: ListSubmission<T>): Boolean =
        closed ||
            (submission.id != versionCounter) ||
            (submission.upstreamGeneration != null && submission.upstreamGeneration != lastVersion)

    /**
     * The diff runs on the worker outside the lock; supersession is checked again under the lock
     * before committing, so a post that arrives during the diff discards this result.
     */
    private suspend fun publishEmission(submission: ListSubmission<T>): SubmissionStatus {
        val previous = snapshot
        val target = submission.items
        // With the same list and the same upstream version, the stored state is refreshed without
        // a version bump or an emission, so collectors see nothing.
        if (previous.snapshot == target && previous.upstreamGeneration == submission.upstreamGeneration) {
            synchronized(lock) {
                if (isSuperseded(submission)) return SubmissionStatus.SUPERSEDED
                snapshot = previous.copy(snapshot = target)
            }
            return SubmissionStatus.PUBLISHED
        }
        // Derived from the published state rather than the submission id, so published versions
        // stay consecutive even when posts were superseded.
        val nextVersion = previous.version + 1
        val changes = computeDiff(previous.snapshot, target)
        // A null diff leaves delta null, which asFlow turns into a full snapshot.
        val delta = changes?.let {
            Emission.Delta(previous.version, nextVersion, it, target, submission.upstreamGeneration)
        }
        synchronized(lock) {
            if (isSuperseded(submission)) return SubmissionStatus.SUPERSEDED
            snapshot = SourceState(nextVersion, target, submission.upstreamGeneration)
            // tryEmit does not suspend, so it can run under the lock; a false result is thrown,
            // which fails this submission and stops the worker through init's catch.
            if (!emissionBuffer.tryEmit(
                    InternalEmission(nextVersion, target, delta, submission.upstreamGeneration),
                )
            ) {
                throw IllegalStateException("AsyncListEmissionSource emission buffer rejected publication")
            }
        }
        return SubmissionStatus.PUBLISHED
    }

    /**
     * Returns null, meaning send a snapshot, when recording fails, when the changed share reaches
     * threshold, or when replaying the changes does not rebuild newList. Example: threshold 0.5,
     * old size 10, new size 12, 6 changed gives 6/12 = 0.5, so null. detectMoves is true, so moves
     * come through as moves.
     */
    fun computeDiff(oldList: List<T>, newList: List<T>): List<Update<T>>? {
        val recorder = Recorder(oldList.size, newList)
        DiffUtil.calculateDiff(DiffCallback(oldList, newList, itemDiff), true)
            .dispatchUpdatesTo(recorder)
        val changes = recorder.buildChanges() ?: return null
        if (recorder.isWithinThreshold(threshold, oldList.size, newList.size)) return null
        if (!isDiffConsistent(oldList, newList, changes)) return null
        return changes
    }

    /**
     * Replays the updates on a copy of oldList and checks every resulting item against newList
     * with both matches and accepts; canApplyAt is checked against the old size before any change
     * is applied.
     */
    private fun isDiffConsistent(oldList: List<T>, newList: List<T>, changes: List<Update<T>>): Boolean {
        if (!canApplyAt(oldList.size, changes)) return false
        val current = ArrayList(oldList)
        changes.forEach(current::applyChange)
        if (current.size != newList.size) return false
        for (index in current.indices) {
            val left = current[index]
            val right = newList[index]
            if (!itemDiff.matches(left, right) || !itemDiff.accepts(left, right)) {
                return false
            }
        }
        return true
    }

    /**
     * Recorded in the order DiffUtil dispatches them; Insert and Change hold Placeholder tokens
     * instead of final indices, so their positions can be resolved after all callbacks have run.
     */
    sealed interface ListChange {
        /**
         * Maps this change to an [Update] against [targetSnapshot], or null when its tokens cannot be resolved.
         */
        fun <T : Any> toUpdate(targetSnapshot: List<T>): Update<T>? = when (this@ListChange) {
            is Insert -> {
                // A null here makes buildChanges return null for the whole update list.
                val positions = mapIndices(tokens, targetSnapshot)
                if (positions == null) null
                else Update.InsertRange(position, positions)
            }

            is Remove -> Update.RemoveRange(position, count)
            is Change -> {
                val positions = mapIndices(tokens, targetSnapshot)
                if (positions == null) null
                else Update.ChangeRange(position, positions, payload)
            }

            is Move -> Update.Move(fromPosition, toPosition)
        }

        data class Insert(
            val position: Int,
            val tokens: List<Placeholder>,
        ) : ListChange

        data class Move(
            val fromPosition: Int,
            val toPosition: Int,
        ) : ListChange

        data class Remove(
            val position: Int,
            val count: Int,
        ) : ListChange

        data class Change(
            val position: Int,
            val tokens: List<Placeholder>,
            val payload: Any?,
        ) : ListChange
    }

    /**
     * DiffUtil callback을 old list 위치의 [Placeholder] token으로 기록한다.
     * 범위를 벗어난 callback이 오면 invalid로 표시한다.
     */
    internal class Recorder<T : Any>(
        size: Int,
        private val newSnapshot: List<T>,
    ) : ListUpdateCallback {
        /**
         * One token per old item; inserts add new tokens, and moves and removes shift them, so
         * after dispatch the token order should match the new list.
         */
        private val oldPlaceholders = ArrayList<Placeholder>(size).apply {
            repeat(size) { add(Placeholder()) }
        }
        private val operations = arrayListOf<ListChange>()
        /**
         * Counts inserted, removed and changed items, plus one per move.
         */
        private var totalChanged = 0
        private var invalid = false

        /** invalid이거나 변경 비율이 [threshold] 이상이면 true. */
        fun isWithinThreshold(threshold: Float, oldSize: Int, newSize: Int): Boolean {
            if (invalid) return true
            val total = max(oldSize, newSize)
            if (total <= 0) return false
            return (totalChanged.toFloat() / total.toFloat()) >= threshold
        }

        fun buildChanges(): List<Update<T>>? {
            if (invalid) return null
            // After replay the token count must equal the new list length, or the recorded
            // callbacks do not describe this list.
            if (oldPlaceholders.size != newSnapshot.size) return null
            // Stamps each token with its final index so Insert and Change tokens can be mapped to
            // positions in the new list.
            oldPlaceholders.forEachIndexed { index, placeholder -> placeholder.setPosition(index) }
            val changes = ArrayList<Update<T>>(operations.size)
            for (operation in operations) {
                val mapped = operation.toUpdate(newSnapshot) ?: return null
                changes.add(mapped)
            }
            return asReadOnlyView(changes)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (!invalid && position.isRangeValid(count, oldPlaceholders.size)) {
                // Copied because later inserts and removes on oldPlaceholders would break a live
                // subList view.
                val tokens = ArrayList(oldPlaceholders.subList(position, position + count))
                operations.add(ListChange.Change(position, tokens, payload))
                totalChanged += count
            } else {
                invalid = true
            }
        }

        override fun onInserted(position: Int, count: Int) {
            // position may equal the current size, which appends.
            if (!invalid && position in 0..oldPlaceholders.size && count >= 0) {
                val tokens = ArrayList<Placeholder>(count).apply { repeat(count) { add(Placeholder()) } }
                oldPlaceholders.addAll(position, tokens)
                operations.add(ListChange.Insert(position, tokens))
                totalChanged += count
            } else {
                invalid = true
            }
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            if (!invalid && fromPosition >= 0 && fromPosition < oldPlaceholders.size &&
                toPosition >= 0 && toPosition < oldPlaceholders.size
            ) {
                // Moving the token keeps a later Change on that item resolving to its new place.
                val placeholder = oldPlaceholders.removeAt(fromPosition)
                oldPlaceholders.add(toPosition, placeholder)
                operations.add(ListChange.Move(fromPosition, toPosition))
                totalChanged += 1
            } else {
                invalid = true
            }
        }

        override fun onRemoved(position: Int, count: Int) {
            if (!invalid && position.isRangeValid(count, oldPlaceholders.size)) {
                // Removed tokens leave the list and are never given a final position.
                repeat(count) { oldPlaceholders.removeAt(position) }
                operations.add(ListChange.Remove(position, count))
                totalChanged += count
            } else {
                invalid = true
            }
        }
    }

    /**
     * Adapts PairHandler to DiffUtil: matches decides item identity, accepts decides equal
     * contents, and apply supplies the change payload.
     */
    private class DiffCallback<T : Any>(
        private val oldItems: List<T>,
        private val newItems: List<T>,
        private val itemDiff: PairHandler<T>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            itemDiff.matches(oldItems[oldItemPosition], newItems[newItemPosition])

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            itemDiff.accepts(oldItems[oldItemPosition], newItems[newItemPosition])

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
            itemDiff.apply(oldItems[oldItemPosition], newItems[newItemPosition])
    }

    private companion object
}
