/*
 * Keeps a process-wide current language string, starting as "en" and changed only through
 * setCurrentLanguage, and looks up each chat's translation language from the selected account's
 * translate controller.
 */
package com.lanmerex.language

import android.text.TextUtils
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

object TranslationLanguage {
    private var currentLanguage = "en"

    fun getChatLanguage(chatId: Long): String {
        val controller = MessagesController.getInstance(UserConfig.selectedAccount).translateController
        val language = controller.getChatTranslateLanguage(chatId)
        // A null or empty language from the controller falls back to "en".
        return if (TextUtils.isEmpty(language)) "en" else language
    }

    fun setCurrentLanguage(language: String) {
        currentLanguage = language
    }

    fun getCurrentLanguage(): String = currentLanguage

}
