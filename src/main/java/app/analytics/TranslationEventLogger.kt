/*
 * Builds an ordered map of target language, original language and translator for a translation
 * event. Both methods fill the same three keys in the same order.
 */
package app.analytics

import java.util.LinkedHashMap

object TranslationEventLogger {
    fun reportTranslation(targetLang: String, originLang: String, translate: String) {
        val params = LinkedHashMap<String, Any>()
        params["target_language"] = targetLang
        params["original_language"] = originLang
        params["translater"] = translate
    }

    fun recordTranslation(targetLang: String, originLang: String, translate: String) {
        val params = LinkedHashMap<String, Any>()
        params["target_language"] = targetLang
        params["original_language"] = originLang
        params["translater"] = translate
    }
}
