/*
 * How a translation request was delivered, as a fallback trigger: SINGLE is one text translated
 * through TranslationManager.translateText.
 */
package fallback

import app.translate.TranslationFallbackTrigger

enum class DeliveryMode(private val id: String) : TranslationFallbackTrigger {
    SINGLE("single");

    override fun requestId(): String = id
}
