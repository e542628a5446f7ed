/*
 * Bundles per-message mask arrays with ads decisions and an optional failure reason.
 */
package app.message.summary

import app.search2.GalvoToAdsModelDecision

internal data class MessageShieldFilterResult(
    val evaluatedMasks: IntArray,
    val hitMasks: IntArray,
    val adsDecisions: Array<GalvoToAdsModelDecision?>,
    val adsFailure: String?,
)
