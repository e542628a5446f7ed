/*
 * Hears a loader's page loads: onStart when a load begins, onError when it ends, with the failure
 * or null when it ended without one (a finished load). The timeline (TimelineTranslator) and the
 * explore page (ExploreViewModel) report to it.
 */
package app.explore.viewmodel

interface LoadListener {
    fun onStart()

    fun onError(e: Throwable?)
}
