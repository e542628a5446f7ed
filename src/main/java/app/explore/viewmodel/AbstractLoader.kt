/*
 * Base of the app's page loaders (the explore page's ExploreViewModel, the downloads list's
 * DownloadListAdapter): the screens ask it whether a load is under way before starting another or
 * before showing their empty state.
 */
package app.explore.viewmodel

abstract class AbstractLoader {
    /** True while a load of this loader runs; by default the same as [isRefreshing]. */
    open fun hasJob(): Boolean = isRefreshing()

    /** True while the loader rebuilds its data; a loader that never rebuilds answers false. */
    open fun isRefreshing(): Boolean = false
}
