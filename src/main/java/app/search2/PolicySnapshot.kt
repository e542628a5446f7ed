/*
 * Holds a policy view as a value type whose equality and copy come from the data class; toString
 * is overridden to print all three fields under a fixed name.
 */
package app.search2

/**
 * Immutable point-in-time view of the active classification policy.
 *
 * @param serviceEnabled whether the service is active at snapshot time.
 * @param thresholds per-label confidence cutoffs in effect.
 * @param revision revision the snapshot was built from.
 */
data class PolicySnapshot(
    val serviceEnabled: Boolean,
    val thresholds: LabelThresholds,
    val revision: PolicyRevision
) {
    override fun toString(): String =
        "ChatGalvoToPolicySnapshot(enabled=$serviceEnabled, thresholds=$thresholds, revision=$revision)"
}
