/*
 * Pairs a set of label thresholds with the revision it belongs to.
 */
package app.search2

data class SearchGalvoToPolicySnapshot(
    val thresholds: LabelThresholds,
    val revision: Long
)
