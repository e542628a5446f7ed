/*
 * Holds a translation outcome: translated text with an optional language, or a translation error.
 */
package app.translation.result

internal sealed interface TextResult {
    data class Success(val content: String, val language: String?) : TextResult
    data class Failure(val error: TranslationError) : TextResult
}
