/*
 * Base of the page loaders (the timeline's TimelineTranslator, the explore page's ExploreViewModel,
 * the download list): a loader counts as loading while it holds a running job or is refreshing.
 * Subclasses override whichever of the three they track.
 */
package app.explore.viewmodel

abstract class AbstractLoader {
    open val isLoading: Boolean
        get() = hasJob() || isRefreshing()

    open fun hasJob(): Boolean = false

    open fun isRefreshing(): Boolean = false
}
