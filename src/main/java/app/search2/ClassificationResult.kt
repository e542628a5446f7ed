/*
 * Carries one classification outcome as a value: the chosen label and confidence, together with
 * the native label, threshold, encoder version and input profile. toString is overridden to list
 * all six fields under its own fixed name.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentProfile as InputProfile

/**
 * Result of a text classification.
 *
 * @param label resulting label.
 * @param confidence confidence of the result.
 * @param encoderVersion version of the encoder that produced the input.
 * @param inputProfile input profile used for the classification.
 * @param nativeLabel label reported by the native classifier.
 * @param threshold threshold in effect for the result.
 */
data class ClassificationResult(
    val label: SearchLabel,
    val confidence: Float,
    val encoderVersion: Int,
    val inputProfile: InputProfile,
    val nativeLabel: SearchLabel,
    val threshold: Float
) {
    override fun toString(): String =
        "GalvoToClassificationResult(label=$label, confidence=$confidence, encoderVersion=$encoderVersion, " +
            "inputProfile=$inputProfile, nativeLabel=$nativeLabel, threshold=$threshold)"
}
