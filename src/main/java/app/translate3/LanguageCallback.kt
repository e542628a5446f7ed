/*
 * Stores a reported language in the shared holder, ignoring null or empty values so the default
 * remains.
 */
package app.translate3

import kotlin.jvm.internal.Ref
import org.telegram.messenger.LanguageDetector

internal class LanguageCallback(
    private val detected: Ref.ObjectRef<String>,
) : LanguageDetector.StringCallback {
    override fun run(value: String?) {
        if (!value.isNullOrEmpty()) {
            detected.element = value
        }
    }
}
