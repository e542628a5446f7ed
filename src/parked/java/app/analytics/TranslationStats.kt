/*
 * Gathers translations between reports. Each target language is kept once, in order of first use.
 * Each message is counted once, under the original language of its first recorded translation.
 * reportTranslation builds an ordered map with an auto code, these collections and the translator
 * name, then clears all three. Each report therefore covers only the translations recorded since
 * the previous one.
 */
package app.analytics

import com.lanmerex.config.AppConfig
import com.lanmerex.language.TranslationController
import org.telegram.messenger.MessageObject
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList

class TranslationStats {
    private val messageIds = HashSet<Int>()
    private val targetLanguages = LinkedList<String>()
    private val originalLanguageCounts = HashMap<String, Int>()

    fun recordTranslation(messageObject: MessageObject, toLanguage: String, fromLanguage: String, translate: String) {
        if (!targetLanguages.contains(toLanguage)) {
            targetLanguages.add(toLanguage)
        }
        // A repeated message id is skipped. For example, message 7 translated from en to de and
        // then to fr adds fr as a target but counts en only once.
        if (!messageIds.contains(messageObject.id)) {
            messageIds.add(messageObject.id)
            originalLanguageCounts[fromLanguage] = (originalLanguageCounts[fromLanguage] ?: 0) + 1
        }
    }

    fun reportTranslation() {
        val map = LinkedHashMap<String, Any>()
        if (messageIds.isNotEmpty()) {
            map["is_auto"] = 500101
            map["target_language"] = targetLanguages
            map["original_language"] = originalLanguageCounts
            val translatorId = TranslationController.getDefaultInstance().translatorId
            // With no translator id, translator stays null and GOOGLE is reported.
            val translator = translatorId?.let { AppConfig.getInstance().findTranslator(it, 0) }
            // A known translator without a display name reports an empty string
            map["translater"] = if (translator != null) translator.display ?: "" else "GOOGLE"
        } else {
            map["is_auto"] = 500102
            messageIds.clear()
            targetLanguages.clear()
            originalLanguageCounts.clear()
            return
        }
        messageIds.clear()
        targetLanguages.clear()
        originalLanguageCounts.clear()
    }
}
