/*
 * Gives a dialog's translation target language, read from the selected account's translate
 * controller.
 */
package app.translate2

import android.text.TextUtils
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

object TranslationLanguage {
    var language = "en"

    fun getDialogLanguage(dialogId: Long): String {
        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        val translateController = controller.getTranslateController()
        val lang = translateController.getDialogTranslateLanguage(dialogId)
        // An empty or null language falls back to "en", the same value the language field starts
        // with.
        if (TextUtils.isEmpty(lang)) {
            return "en"
        }
        return lang
    }
}
