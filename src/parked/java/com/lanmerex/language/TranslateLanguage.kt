/*
 * Keeps a global language code that starts as "en" and can be read or replaced. It also looks up a
 * per-chat language through the selected account's translate controller, returning "en" when the
 * lookup comes back null or empty.
 */
package com.lanmerex.language

import android.text.TextUtils

import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

object TranslateLanguage {

    private var language = "en"

    fun getChatLanguage(chatId: Long): String {
        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        val lang = controller.translateController.OoooOO0(chatId)
        if (TextUtils.isEmpty(lang)) {
            return "en"
        }
        return lang
    }

    fun getLanguage(): String {
        return language
    }

    fun setLanguage(language: String) {
        this.language = language
    }

}
