/*
 * Maps the first set bit of filterValue, checked in the order 1, 8, 2, 4, to an Int range pair; no
 * set bit gives 0 to Int.MAX_VALUE.
 */
package app.videofilter

import kotlin.Pair as AnalyticsParam

fun VideoFilterStore.getMuteDuration(): AnalyticsParam<Int, Int> {
    val flags = this.filterValue
    return when {
        // Flags 9 yield (0, 60) because bit 1 is tested first.
        hasFlag(flags, 1) -> AnalyticsParam(0, 60)
        hasFlag(flags, 8) -> AnalyticsParam(60, 300)
        hasFlag(flags, 2) -> AnalyticsParam(300, 1800)
        hasFlag(flags, 4) -> AnalyticsParam(1800, Int.MAX_VALUE)
        else -> AnalyticsParam(0, Int.MAX_VALUE)
    }
}

fun VideoFilterStore.hasFlag(flags: Int, mask: Int): Boolean {
    return (flags and mask) != 0
}
