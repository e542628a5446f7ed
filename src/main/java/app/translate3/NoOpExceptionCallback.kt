/*
 * Discards language detection errors, so the detected language keeps its current value.
 */
package app.translate3

import org.telegram.messenger.LanguageDetector

internal class NoOpExceptionCallback : LanguageDetector.ExceptionCallback {
    override fun run(e: Exception?) {
    }
}
