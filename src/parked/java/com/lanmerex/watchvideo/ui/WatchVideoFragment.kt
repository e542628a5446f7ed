/*
 * Feeds a watch-video screen from a WatchVideoStore. Each suspend loader collects one store flow
 * with a collector bound to the fragment and a generation number. Every collector first drops
 * emissions whose generation is no longer active, so collectors from a superseded load are
 * ignored. Tab item emissions must also pass matchesPendingMeta before they touch the adapter or
 * scroll state. The cards collector replaces the whole tab map and refreshes the screen, and
 * QuerySource passes the search text and card taps to image loaders.
 */
package com.lanmerex.watchvideo.ui

import kotlinx.coroutines.flow.FlowCollector
import org.telegram.ui.PhotoViewer
import videocard.ImageViewTabLoader
import videofeed.VideoCard
import app.watchvideo.WatchVideoPageMeta
import videofeed.WatchVideoStore
import videofeed.WatchVideoTab
import app.list.diff.Emission

class WatchVideoFragment {

    /**
     * The generation is checked on every emission, not just when collection starts.
     */
    suspend fun loadSearch(store: WatchVideoStore, generation: Long) {
        store.itemsFlow(WatchVideoTab.SEARCH).collect(SearchCollector(this, generation, store))
    }

    suspend fun loadNormal(store: WatchVideoStore, generation: Long) {
        store.itemsFlow(WatchVideoTab.NORMAL).collect(NormalCollector(this, generation, store))
    }

    // The cards flow never completes, so this only returns by cancellation
    suspend fun loadCards(store: WatchVideoStore, generation: Long) {
        store.cardsFlow().collect(CardsCollector(this, generation))
    }

    class SearchCollector(private val fragment: WatchVideoFragment, private val generation: Long, private val store: WatchVideoStore): FlowCollector<Emission> {
        override suspend fun emit(value: Emission) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            val tab = WatchVideoTab.SEARCH
            if (!fragment.matchesPendingMeta(tab, value, store)) {
                return
            }
            // With no search adapter this call is skipped, but scroll restore is still scheduled.
            fragment.searchAdapter?.matchesVersion(value)
            fragment.scheduleScrollRestore(tab)
            // An off-screen tab only gets the adapter update and a scheduled scroll restore.
            // Scrolling, empty state and loading run only when this tab is current.
            if (fragment.currentTab == tab) {
                fragment.scrollToSearchMatch()
                fragment.updateEmptyState()
                fragment.scheduleLoad()
            }
        }
    }

    class NormalCollector(private val fragment: WatchVideoFragment, private val generation: Long, private val store: WatchVideoStore): FlowCollector<Emission> {
        override suspend fun emit(value: Emission) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            val tab = WatchVideoTab.NORMAL
            if (!fragment.matchesPendingMeta(tab, value, store)) {
                return
            }
            fragment.normalAdapter?.matchesVersion(value)
            fragment.scheduleScrollRestore(tab)
            // Unlike search, this path does no match scrolling.
            if (fragment.currentTab == tab) {
                fragment.updateEmptyState()
                fragment.scheduleLoad()
            }
        }
    }

    class CardsCollector(private val fragment: WatchVideoFragment, private val generation: Long): FlowCollector<Map<Any?, Any?>> {
        override suspend fun emit(value: Map<Any?, Any?>) {
            if (!fragment.isActiveGeneration(generation)) {
                return
            }
            // viewGeneration rises on every accepted cards emission, even when the map is
            // unchanged.
            fragment.viewGeneration = fragment.viewGeneration + 1
            fragment.tabs = value
            val meta = value[fragment.currentTab] as WatchVideoPageMeta?
            fragment.scheduleScrollRestore(fragment.currentTab)
            if (fragment.currentTab == WatchVideoTab.SEARCH) {
                fragment.scrollToSearchMatch()
            }
            fragment.updateRefreshState(false)
            fragment.updateEmptyState()
            fragment.scheduleLoad()
        }
    }

    class QuerySource(private val tab: WatchVideoTab, val fragment: WatchVideoFragment): ImageViewTabLoader {
        override fun getName(): String {
            // Only the search tab reports a name; any other tab returns an empty string.
            return if (tab == WatchVideoTab.SEARCH) {
                fragment.searchText
            } else {
                ""
            }
        }

        override fun bind(card: VideoCard) {
            // Taps from a tab that is not current are ignored, so a hidden tab's loader cannot
            // open the viewer.
            if (fragment.currentTab==tab) {
                fragment.openPhotoViewer(card)
            }
        }
    }

    class PhotoViewerProvider: PhotoViewer.EmptyPhotoViewerProvider(){


    }
}
