/*
 * Holds a default confidence threshold and optional per-label overrides, checks their ranges when
 * built, and compares instances by value.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentLabel
import java.util.Collections

class LabelThresholds(
    val defaultThreshold: Float = 0.86f,
    thresholds: Map<ContentLabel, Float> = emptyMap()
) {
    /**
     * Copies the caller's map into a new insertion-ordered map and wraps it read-only, so later
     * changes to the caller's map do not show here.
     */
    val thresholds: Map<ContentLabel, Float> = Collections.unmodifiableMap(LinkedHashMap(thresholds))

    init {
        // Both bounds are inclusive.
        require(defaultThreshold in 0.0f..1.0f)
        // SAFE may not have an override.
        require(thresholds.keys.none { it == ContentLabel.SAFE })
        require(thresholds.values.all { it in 0.0f..1.0f })
    }

    fun thresholdFor(label: ContentLabel): Float =
        thresholds[label] ?: defaultThreshold

    override fun equals(other: Any?): Boolean =
        other is LabelThresholds &&
            defaultThreshold == other.defaultThreshold &&
            thresholds == other.thresholds

    override fun hashCode(): Int =
        defaultThreshold.toBits() * 31 + thresholds.hashCode()
}
