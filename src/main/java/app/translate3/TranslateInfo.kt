/*
 * Bundles the text, target language and optional request, fallback and quota hook for one
 * translation, and in its init block asks LanguageDetector for the text's language, storing the
 * result in detectedLanguage.
 */
package app.translate3

import app.translate.TranslationFallbackState
import app.translate.TranslationRequestSnapshot
import com.lanmerex.config.data.SupportTranslator
import org.telegram.messenger.LanguageDetector
import org.telegram.tgnet.TLRPC

data class TranslateInfo(
    val translator: SupportTranslator?,
    val msgText: CharSequence?,
    val toLang: String,
    val tokenCode: Int,
    val msgToTranslateRequest: TLRPC.TL_messages_translateText? = null,
    val googleFallback: TranslationRequestSnapshot? = null,
    val fallbackAnalytics: TranslationFallbackState? = null,
    val onSenderAiQuota: ((Int?, Int?) -> Unit)? = null,
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and a copy runs detection
     * again; it stays "und" unless the callback reports a non-null language.
     */
    var detectedLanguage: String = "und"

    init {

        LanguageDetector.detectLanguage(msgText.toString(), object : LanguageDetector.StringCallback {
            override fun run(lang: String?) {
                if(lang != null) {
                    detectedLanguage = lang
                }
            }
        }, NoOpExceptionCallback())
    }

    /**
     * Swallows detection errors, leaving detectedLanguage at its previous value.
     */
    class NoOpExceptionCallback: LanguageDetector.ExceptionCallback {
        override fun run(e: Exception) {
        }

    }
}
