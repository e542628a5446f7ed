/*
 * Holds the thresholds and a policy revision and turns them into PolicySnapshot values on demand.
 * snapshot is synchronized, so the thresholds and revision it reads come from one locked moment
 * and are combined with the caller's flag and settings revision.
 */
package app.search2

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the current [LabelThresholds] and a policy revision counter, and builds
 * immutable [PolicySnapshot] values from them.
 *
 * @param initialThresholds starting thresholds; defaults to [ClassifierPolicies.adsPolicy].
 */
class PolicyStore(
    initialThresholds: LabelThresholds = ClassifierPolicies.INSTANCE.adsPolicy
) {
    /**
     * A set, so adding the same lambda instance twice keeps a single entry.
     */
    private val observers = CopyOnWriteArraySet<() -> Unit>()

    private var currentThresholds: LabelThresholds = initialThresholds
    /**
     * Starts at 1 and is copied into policyRevision of each snapshot.
     */
    private var mutationRevision: Long = 1L

    fun addObserver(observer: () -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: () -> Unit) {
        observers.remove(observer)
    }

    /**
     * Builds a point-in-time [PolicySnapshot] from the current state plus the
     * externally-provided settings revision counter.
     *
     * @param serviceEnabled forwarded into [PolicyRevision.serviceEnabled].
     * @param settingsRevision revision counter supplied by the caller.
     */
    @Synchronized
    fun snapshot(serviceEnabled: Boolean, settingsRevision: Long): PolicySnapshot {
        // serviceEnabled is written both at top level and into the revision, so the two always
        // match within one snapshot.
        return PolicySnapshot(
            serviceEnabled = serviceEnabled,
            thresholds = currentThresholds,
            revision = PolicyRevision(settingsRevision, mutationRevision, serviceEnabled)
        )
    }
}
