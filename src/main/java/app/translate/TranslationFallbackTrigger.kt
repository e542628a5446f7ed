/*
 * What started a translation whose fallback outcome TranslationFallbackState reports; requestId is
 * the trigger name the report carries.
 */
package app.translate

interface TranslationFallbackTrigger {
    fun requestId(): String
}
