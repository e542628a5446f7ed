/*
 * Bundles a classifier label and confidence with the encoder version and input profile behind it.
 */
package telegram.message

import com.galvoto.telegramclassifier.ContentLabel as ClassificationLabel
import com.galvoto.telegramclassifier.ContentProfile as InputProfile

data class TelegramClassificationResult(
    val label: ClassificationLabel,
    val confidence: Float,
    val encoderVersion: Int,
    val inputProfile: InputProfile
)
