/*
 * Keeps the search-bot management list as active entries, an optional divider, then recoverable
 * entries, and drives a list adapter from it. update builds that list and submits it with a
 * version to the async differ, whose flow getItemFlow exposes; applyEmission applies each emission
 * to the item store and then notifies the attached adapter. The position lookups and tryMove all
 * read that same store.
 */
package com.lanmerex.search.manage

import androidx.recyclerview.widget.DiffUtil
import dispatch.DispatcherSet
import mazelist.ListStore as AsyncListEmissionSource
import mazelist.ListEmissionTracker as DeltaListState
import mazelist.ListEmission as Emission
import mazelist.EmissionKind as EmissionType
import mazelist.ListOp as ListChange
import app.search.manage.CyvoVanManageItem
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList

internal class SearchEntryListManager(
    dispatchers: DispatcherSet
) {
    private val itemStore = DeltaListState<SearchListItem>()
    private val differ = AsyncListEmissionSource(
        dispatchers = dispatchers,
        callback = ItemDiffCallback(),
    )
    val adapterHolder: NotifyingList<SearchListItem> = NotifyingList(
        itemStore.items,
    )

    sealed class SearchListItem {
        data class Entry(val item: CyvoVanManageItem, val isActive: Boolean) : SearchListItem()
        object Divider : SearchListItem()
    }

    /**
     * Version of the last list submitted by update; null until the first call, so the first update
     * always submits.
     */
    private var lastVersion: Long? = null

    fun getItemFlow() = differ.emissions

    fun applyEmission(emission: Emission<SearchListItem>) {
        // The store changes before any notification, so adapter callbacks below already see the
        // new items.
        val type = itemStore.kindOf(emission)
        when (type) {
            EmissionType.DELTA -> {
                // A DELTA type is taken to mean a Delta2 emission; any other emission here fails
                // the cast.
                emission as Emission.Delta
                emission.ops.forEach { change ->
                    when (change) {
                        is ListChange.Insert -> {
                            // With no adapter attached the ?. calls do nothing, though the store
                            // has still changed.
                            adapterHolder.adapter?.notifyItemRangeInserted(
                                change.position,
                                change.items.size
                            )
                        }

                        is ListChange.Remove -> {
                            adapterHolder.adapter?.notifyItemRangeRemoved(
                                change.position,
                                change.count
                            )
                        }

                        is ListChange.Change -> {
                            dispatchRangeChange(change)
                        }

                        is ListChange.Move -> {
                            adapterHolder.adapter?.notifyItemMoved(change.fromPosition, change.toPosition)
                        }
                    }
                }
            }

            EmissionType.FULL_REFRESH -> {
                adapterHolder.notifyDataChanged()
            }

            EmissionType.NO_OP -> {
            }
        }
    }

    private fun dispatchRangeChange(change: ListChange.Change<SearchListItem>) {
        // Only an Int payload is forwarded; null or any other payload type falls back to a plain
        // range change.
        val payload = change.payload as? Int
        if (payload != null) {
            adapterHolder.notifyItemRangeChangedWithPayload(
                change.position,
                change.position + change.items.lastIndex,
                payload
            )
            return
        }
        adapterHolder.notifyItemRangeChanged2(
            change.position,
            change.position + change.items.lastIndex
        )
    }

    private fun buildItems(
        activeItems: List<CyvoVanManageItem>,
        recoverableItems: List<CyvoVanManageItem>
    ): List<SearchListItem> {
        val result = ArrayList<SearchListItem>(activeItems.size + recoverableItems.size + 1)
        result.addAll(activeItems.map { SearchListItem.Entry(it, true) })

        // The divider appears only when both groups are non-empty; for 2 active and 0 recoverable
        // the list is just the 2 active entries.
        if (activeItems.isNotEmpty() && recoverableItems.isNotEmpty()) {
            result.add(SearchListItem.Divider)
        }
        result.addAll(recoverableItems.map { SearchListItem.Entry(it, false) })

        return result
    }

    fun addObserver(adapter: MultiTypeAdapter?) {
        adapterHolder.attach(adapter)
    }

    fun refresh() {
        differ.release()
    }

    fun refreshIfDirty() {
        if (itemStore.refreshIfDirty()) {
            adapterHolder.notifyDataChanged()
        }
    }

    fun update(
        activeItems: List<CyvoVanManageItem>,
        recoverableItems: List<CyvoVanManageItem>,
        version: Long
    ) {
        // Repeating the last version skips both the rebuild and the submit, so the version must
        // change whenever the items do.
        if (lastVersion != null && lastVersion == version) {
            return
        }
        lastVersion = version
        differ.submit(buildItems(activeItems, recoverableItems))
    }


    fun getDividerAt(position: Int): SearchListItem.Divider? {
        return itemStore.items.getOrNull(position) as? SearchListItem.Divider
    }

    fun getEntryAt(position: Int): SearchListItem.Entry? {
        return itemStore.items.getOrNull(position) as? SearchListItem.Entry
    }

    fun isActivePosition(position: Int): Boolean {
        val item = getEntryAt(position) ?: return false
        return item.isActive
    }

    fun getActiveItems(): List<CyvoVanManageItem> {
        // Read from the store, so the order reflects moves already applied by tryMove.
        return itemStore.items.mapNotNull { if (it is SearchListItem.Entry && it.isActive) it.item else null }
    }

    fun tryMove(fromAdapterPosition: Int, toAdapterPosition: Int): MoveResult? {
        val fromItem = getEntryAt(fromAdapterPosition) ?: return null
        val toItem = getEntryAt(toAdapterPosition) ?: return null

        // Moves are allowed only between active entries; a divider, a recoverable entry or a
        // missing position at either end returns null.
        if (!fromItem.isActive || !toItem.isActive) {
            return null
        }

        // Only the store is changed here; no adapter is notified, and the returned positions are
        // left for the caller to use.
        val applied = itemStore.moveItem(fromAdapterPosition, toAdapterPosition)
        if (!applied) {
            return null
        }

        return MoveResult(fromAdapterPosition, toAdapterPosition)
    }

    data class MoveResult(
        val fromAdapterPosition: Int,
        val toAdapterPosition: Int
    )

    class ItemDiffCallback : DiffUtil.ItemCallback<SearchListItem>() {

        /**
         * Identity is entryId together with isActive, so an entry moving between the active and
         * recoverable groups counts as a different item, not a changed one.
         */
        override fun areItemsTheSame(oldItem: SearchListItem, newItem: SearchListItem): Boolean {
            return if (oldItem is SearchListItem.Entry && newItem is SearchListItem.Entry) {
                oldItem.item.entryId == newItem.item.entryId &&
                    oldItem.isActive == newItem.isActive
            } else {
                oldItem === SearchListItem.Divider && newItem === SearchListItem.Divider
            }
        }

        /**
         * Data-class equality compares the wrapped item with == and the isActive flag.
         */
        override fun areContentsTheSame(oldItem: SearchListItem, newItem: SearchListItem): Boolean =
            oldItem == newItem

        override fun getChangePayload(oldItem: SearchListItem, newItem: SearchListItem): Any? = null
    }
}
