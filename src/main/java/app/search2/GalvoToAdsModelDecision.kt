/*
 * Records a classifier label with its confidence, threshold and optional per-message inference
 * time.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentLabel as ClassifierLabel

data class GalvoToAdsModelDecision(
    val label: ClassifierLabel,
    val confidence: Float,
    val threshold: Float,
    val inferenceNanosPerMessage: Double?
)
