/*
 * Maps search service pages onto a ViewPager2 page list. applyEmission passes each Emission to the
 * SyncState differ, turns the type it reports into the matching RecyclerView notify calls, and
 * then drops ids for pages that are no longer listed. Page fragments are built from items, which
 * is read from the differ. Every page gets a Long id from itemIds, keyed by execution and service,
 * so FragmentStateAdapter can match saved fragments to pages after the list changes.
 */
package com.lanmerex.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import mazelist.ListEmission as Emission
import mazelist.EmissionKind as EmissionType
import mazelist.ListOp as ListChange
import mazelist.ListEmissionTracker as SyncState
import app.search.state.SearchServicePagerItem

class SearchPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private val differ = SyncState<SearchServicePagerItem>()

    private val items: List<SearchServicePagerItem> = differ.items

    private val itemIds = mutableMapOf<String, Long>()
    private var nextId = 1L

    fun applyEmission(emission: Emission<SearchServicePagerItem>) {
        when (differ.kindOf(emission)) {
            EmissionType.FULL_REFRESH -> notifyDataSetChanged()
            EmissionType.NO_OP -> Unit
            EmissionType.DELTA -> {
                // The cast relies on differ.apply reporting DELTA only for an Emission.Delta.
                for (change in (emission as Emission.Delta).ops) {
                    when (change) {
                        is ListChange.Insert -> notifyItemRangeInserted(change.position, change.items.size)
                        is ListChange.Remove -> notifyItemRangeRemoved(change.position, change.count)
                        is ListChange.Change -> {
                            val payload = change.payload
                            // A null payload sends a plain range change, while a non-null payload
                            // is passed through so the change can carry it.
                            if (payload == null) {
                                notifyItemRangeChanged(change.position, change.items.size)
                            } else {
                                notifyItemRangeChanged(change.position, change.items.size, payload)
                            }
                        }

                        is ListChange.Move -> {
                            notifyItemMoved(change.fromPosition, change.toPosition)
                        }
                    }
                }
            }
        }
        // Runs after every emission, NO_OP included, so itemIds never keeps keys for pages that
        // have left the list.
        pruneStaleIds()
    }

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        return SearchServiceResultFragment.newInstance(
            serverName = item.serverName,
            executionId = item.executionId,
            serviceId = item.serviceId,
            currentAccount = item.currentAccount
        )
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        return stableIdFor(items[position])
    }

    override fun containsItem(itemId: Long): Boolean {
        return items.any { stableIdFor(it) == itemId }
    }

    // Ids are keyed by execution and service so a page keeps its id across list updates.
    fun stableIdFor(item: SearchServicePagerItem): Long {
        val key = "${item.executionId}#${item.serviceId}"
        // The first time a key is seen it takes nextId and bumps it, so ids start at 1 and never
        // repeat. If executionId 7 and serviceId 3 give key 7#3 and id 1, the next new key gets 2,
        // and 7#3 gets a fresh id if it returns after being pruned. containsItem also calls this,
        // so a lookup can allocate ids.
        return itemIds.getOrPut(key) { nextId++ }
    }

    fun pruneStaleIds() {
        val currentKeys = HashSet<String>(items.size)
        for (item in items) {
            currentKeys.add("${item.executionId}#${item.serviceId}")
        }
        itemIds.keys.retainAll(currentKeys)
    }
}
