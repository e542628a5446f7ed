/*
 * Keeps label thresholds and a generation that starts at 1, and snapshot reads both under this
 * instance's lock so they are returned as one consistent pair.
 */
package app.search2

internal class SearchThrottle(
    initialThresholds: LabelThresholds = ClassifierPolicies.INSTANCE.onStarted(),
) {
    private var generation: Long = 1
    private var thresholds: LabelThresholds = initialThresholds

    @Synchronized
    fun snapshot(): SearchGalvoToPolicySnapshot {
        return SearchGalvoToPolicySnapshot(
            thresholds = thresholds,
            revision = generation,
        )
    }
}
