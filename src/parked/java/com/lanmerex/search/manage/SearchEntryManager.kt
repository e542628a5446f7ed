/*
 * Builds a search list of active and recoverable label entries, with a divider between the two
 * groups, and keeps a backing list and its bound adapter in step with it. Callers pass two lists
 * to submitLists, which merges them and hands the result to an asynchronous differ. Emissions
 * passed to applyEmission go to an EmissionApplier that works on adapter.mData, and then the
 * matching adapter notifications are sent. The position lookups, getActiveItems and moveItem all
 * read or change that same mData, so it is the shared state.
 */
package com.lanmerex.search.manage

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.ObservableList
import app.delta.Emission
import app.delta.EmissionApplier
import app.delta.ListDiffer
import app.delta.ListOperation
import app.delta.Reconciler
import app.delta.SyncMode
import dispatch.DispatcherSet
import app.cyvovan.LabelRequest

class SearchEntryManager(dispatchers: DispatcherSet) {

    sealed class SearchListItem {
        data class Entry(
            val item: LabelRequest,
            val isActive: Boolean
        ) : SearchListItem()

        object DividerItem : SearchListItem()
    }

    private val adapter = ObservableList<SearchListItem>()

    /**
     * The applier targets adapter.mData, the same list the lookups and moveItem use.
     */
    private val listUpdater = EmissionApplier(adapter.mData)

    private val asyncDiffer = ListDiffer(
        dispatchers,
        DiffCallback(),
    )

    // Active entries first, then a divider (only when both sections are non-empty), then recoverable ones.
    private fun mergeItems(
        activeItems: List<LabelRequest>,
        recoverableItems: List<LabelRequest>
    ): List<SearchListItem> {
        // The extra slot leaves room for the divider: 3 active and 2 recoverable items give a
        // capacity of 6.
        val merged = ArrayList<SearchListItem>(
            activeItems.size + recoverableItems.size + 1
        )
        merged.addAll(activeItems.map { SearchListItem.Entry(it, isActive = true) })
        // With 2 active and 0 recoverable items, the result is just the two entries, with no
        // divider.
        if (activeItems.isNotEmpty() && recoverableItems.isNotEmpty()) {
            merged.add(SearchListItem.DividerItem)
        }
        merged.addAll(recoverableItems.map { SearchListItem.Entry(it, isActive = false) })
        return merged
    }

    fun getCurrentList() = asyncDiffer.observeChanges()

    fun applyEmission(emission: Emission) {
        // The returned mode picks the notification. SNAPSHOT refreshes everything, ALREADY_APPLIED
        // sends nothing, and DELTA replays each operation in order.
        when (listUpdater.apply(emission)) {
            SyncMode.SNAPSHOT -> {
                adapter.notifyDataChanged()
            }

            SyncMode.ALREADY_APPLIED -> Unit

            SyncMode.DELTA -> {
                // This cast assumes DELTA comes back only for an Emission.Delta. Any other
                // emission type would throw ClassCastException.
                val delta = emission as Emission.Delta
                delta.operations.forEach { op ->
                    when (op) {
                        is ListOperation.InsertRange -> {
                            // When no adapter is bound, the safe call skips the notification.
                            val recyclerAdapter = adapter.getAdapter()
                            recyclerAdapter?.notifyItemRangeInserted(op.position, op.items.size)
                        }

                        is ListOperation.RemoveRange -> {
                            val recyclerAdapter = adapter.getAdapter()
                            recyclerAdapter?.notifyItemRangeRemoved(op.position, op.count)
                        }

                        is ListOperation.ChangeRange -> {
                            applyRangeChange(op)
                        }

                        is ListOperation.Move -> {
                            val recyclerAdapter = adapter.getAdapter()
                            recyclerAdapter?.notifyItemMoved(op.fromPosition, op.toPosition)
                        }
                    }
                }
            }
        }
    }

    private fun applyRangeChange(op: ListOperation.ChangeRange) {
        val payload = op.payload
        if (payload is Int) {
            // The end index is the last changed position: a change at position 4 with 3 items
            // covers 4 to 6. Only an Int payload is forwarded. Any other payload, null included,
            // takes the plain range-change branch.
            adapter.notifyRangeChangedWithPayload(
                op.position,
                op.position + op.items.lastIndex,
                payload
            )
        } else {
            adapter.notifyRangeChanged(
                op.position,
                op.position + op.items.lastIndex
            )
        }
    }

    fun setAdapter(multiTypeAdapter: MultiTypeAdapter?) {
        adapter.bindAdapter(multiTypeAdapter)
    }

    fun submitLists(
        activeItems: List<LabelRequest>,
        recoverableItems: List<LabelRequest>
    ) {
        // Nothing in mData changes here; the differ compares the merged list against its previous
        // one.
        asyncDiffer.submitList(mergeItems(activeItems, recoverableItems))
    }

    fun getEntryAt(position: Int): SearchListItem.Entry? {
        // getOrNull plus the safe cast return null both for an out-of-range position and for the
        // divider.
        return adapter.mData.getOrNull(position) as? SearchListItem.Entry
    }

    fun isActiveAt(position: Int): Boolean {
        return getEntryAt(position)?.isActive == true
    }

    fun getDividerAt(position: Int): SearchListItem.DividerItem? {
        return adapter.mData.getOrNull(position) as? SearchListItem.DividerItem
    }

    // Only active entries can be reordered among themselves.
    fun moveItem(fromPosition: Int, toPosition: Int): MoveResult? {
        // Both ends must be active entries. If active items sit at 0 to 2 and the divider at 3,
        // moving 1 to 3 returns null.
        val fromEntry = getEntryAt(fromPosition) ?: return null
        val toEntry = getEntryAt(toPosition) ?: return null
        if (!fromEntry.isActive || !toEntry.isActive) return null

        val fromAdapterIndex = fromPosition
        val toAdapterIndex = toPosition
        // Remove-then-insert turns [A, B, C] into [B, C, A] when moving 0 to 2. This method sends
        // no adapter notification itself; it only returns both positions.
        val movedItem = adapter.mData.removeAt(fromAdapterIndex)
        adapter.mData.add(toAdapterIndex, movedItem)
        return MoveResult(fromAdapterIndex, toAdapterIndex)
    }

    fun getActiveItems(): List<LabelRequest> {
        // The order comes from mData, so it includes any reordering done by moveItem.
        return adapter.mData.mapNotNull { item ->
            when (item) {
                is SearchListItem.Entry -> item.item.takeIf { item.isActive }
                else -> null
            }
        }
    }

    fun cancelPendingDiff() {
        asyncDiffer.close()
    }

    fun resubmitCurrent() {
        // The differ's snapshot is replayed through applyEmission, which applies and notifies its
        // current state again.
        applyEmission(asyncDiffer.getSnapshot())
    }

    data class MoveResult(val fromAdapterPosition: Int, val toAdapterPosition: Int)

    private class DiffCallback : Reconciler<SearchListItem> {

        override fun areItemsTheSame(
            oldItem: SearchListItem,
            newItem: SearchListItem
        ): Boolean {
            return when {
                // Identity includes isActive. An entry that moves between sections is therefore
                // treated as a different item, not as a changed one.
                oldItem is SearchListItem.Entry && newItem is SearchListItem.Entry ->
                    oldItem.item.id == newItem.item.id && oldItem.isActive == newItem.isActive

                else -> oldItem === SearchListItem.DividerItem && newItem === SearchListItem.DividerItem
            }
        }

        override fun areContentsTheSame(
            oldItem: SearchListItem,
            newItem: SearchListItem
        ): Boolean {
            // Data-class equality compares both item and isActive, and the DividerItem object is
            // only equal to itself.
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: SearchListItem,
            newItem: SearchListItem
        ): Any? {
            return null
        }
    }
}
