/*
 * Maps the first set bit of filterValue, checked in the order 1, 8, 2, 4, to an Int range pair; no
 * set bit gives 0 to Int.MAX_VALUE.
 */
package app.videofilter

import kotlin.Pair

fun VideoFilterStore.getMuteDuration(): Pair<Int, Int> {
    val flags = this.filterValue
    return when {
        // Flags 9 yield (0, 60) because bit 1 is tested first.
        hasFlag(flags, 1) -> Pair(0, 60)
        hasFlag(flags, 8) -> Pair(60, 300)
        hasFlag(flags, 2) -> Pair(300, 1800)
        hasFlag(flags, 4) -> Pair(1800, Int.MAX_VALUE)
        else -> Pair(0, Int.MAX_VALUE)
    }
}

fun VideoFilterStore.hasFlag(flags: Int, mask: Int): Boolean {
    return (flags and mask) != 0
}
