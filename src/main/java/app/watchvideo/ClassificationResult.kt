/*
 * Carries the group keys one classifier run marked as ads, two Long values taken from the settings
 * snapshot, and a completeness flag. Because the constructor is private, results come only from
 * the two factories.
 */
package app.watchvideo

import java.util.Collections
import java.util.LinkedHashSet

/** Group exclusions produced by one classifier run. */
class ClassificationResult private constructor(
    excludedGroupKeys: Set<Any>,
    val oldestId: Long,
    val newestId: Long,
    val complete: Boolean,
) {

    /** Unmodifiable copy of the excluded group keys. */
    val excludedGroupKeys: Set<Any> = Collections.unmodifiableSet(LinkedHashSet(excludedGroupKeys))

    /**
     * ofExcluding always sets complete to true. withoutExclusions lets the caller choose, and the
     * classifier always passes false.
     */
    companion object {
        /** Builds an exclusion result that defensively snapshots the supplied keys. */
        fun ofExcluding(
            excludedGroupKeys: Set<Any>,
            oldestId: Long,
            newestId: Long,
        ) = ClassificationResult(excludedGroupKeys, oldestId, newestId, true)

        /** Builds a result that excludes nothing. */
        fun withoutExclusions(
            oldestId: Long,
            newestId: Long,
            complete: Boolean,
        ) = ClassificationResult(emptySet(), oldestId, newestId, complete)
    }
}
