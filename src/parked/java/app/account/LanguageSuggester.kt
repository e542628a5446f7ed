/*
 * Chooses a language to offer on the intro screen and fetches that language's
 * ContinueOnThisLanguage string from the server. The candidate code is the server-suggested code,
 * with the system language as the fallback, and it is matched against the LocaleController
 * language list along with English. The chosen LocaleInfo is stored in suggestedLocale as soon as
 * the request is sent. The translated string arrives later on the UI thread through
 * delegate.onValue, and the code is then saved in the global settings. Set delegate before calling
 * suggestLanguage, or account 0 is used and the string is not delivered.
 */
package app.account

import java.util.Locale
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.LocaleController.LocaleInfo
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.LangPackString
import org.telegram.tgnet.TLRPC.TL_langPackString
import org.telegram.tgnet.Vector

class LanguageSuggester {

    var delegate: AccountListener? = null

    var suggestedLocale: LocaleInfo? = null
        private set

    fun suggestLanguage() {
        val currentAccount = delegate?.currentAccount ?: 0

        val currentLocale = LocaleController.getInstance().getCurrentLocaleInfo()
        var suggestContinueToLang = MessagesController.getInstance(currentAccount).suggestedLangCode
        // A null suggestion is replaced by the system language. So is an en suggestion when the
        // system language is non-blank and not English; for example, server en with system de
        // gives de.
        if (suggestContinueToLang == null || suggestContinueToLang == "en" && !LocaleController.getInstance().systemDefaultLocale.language.isNullOrBlank() &&
            LocaleController.getInstance().systemDefaultLocale.language != "en"
        ) {
            suggestContinueToLang = LocaleController.getInstance().systemDefaultLocale.language
        }
        // Covers a null system language, so English is always the last fallback.
        if (suggestContinueToLang == null) {
            suggestContinueToLang = "en"
        }

        // Keeps only the part before the first hyphen, so pt-br becomes pt; this short form and
        // its alias also count as matches below.
        val shortSuggestionLang = if (suggestContinueToLang.contains("-")) {
            suggestContinueToLang.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        } else {
            suggestContinueToLang
        }
        val alias: String? = LocaleController.getLocaleAlias(shortSuggestionLang)

        var englishLocale: LocaleInfo? = null
        var suggestedLocale: LocaleInfo? = null

        // The scan stops once both English and a match have been found, so the last matching entry
        // seen before that point wins.
        for (i in 0 until LocaleController.getInstance().languages.size) {
            val info = LocaleController.getInstance().languages[i]
            if (info.shortName == "en") {
                englishLocale = info
            }
            // Underscores in shortName become hyphens for the full-code comparison, so pt_br
            // matches pt-br.
            if (info.shortName.replace("_", "-") == suggestContinueToLang || info.shortName == shortSuggestionLang || info.shortName == alias) {
                suggestedLocale = info
            }
            if (englishLocale != null && suggestedLocale != null) {
                break
            }
        }
        // Nothing is sent when English or a match is missing, or when the match is English itself;
        // suggestedLocale then keeps its previous value.
        if (englishLocale != null && suggestedLocale != null && englishLocale !== suggestedLocale) {
            val req = TLRPC.TL_langpack_getStrings()
            // If the user already runs the matched language, English is offered instead, so the
            // prompt always points to a language other than the current one.
            if (suggestedLocale !== currentLocale) {
                req.lang_code = suggestedLocale.getLangCode()
                this.suggestedLocale = suggestedLocale
            } else {
                req.lang_code = englishLocale.getLangCode()
                this.suggestedLocale = englishLocale
            }
            req.keys.add("ContinueOnThisLanguage")
            // The val copy gives the callback a fixed, non-null value.
            val suggestContinueToLang2 = suggestContinueToLang
            ConnectionsManager.getInstance(currentAccount).sendRequest(
                req,
                { response: TLObject?, error: TLRPC.TL_error? ->
                    if (response != null) {
                        // Errors, null responses and empty vectors are ignored. Only a first
                        // element of type TL_langPackString is delivered.
                        val res = response as Vector
                        if (!res.objects.isEmpty()) {
                            val languageString: LangPackString = res.objects[0] as LangPackString
                            if (languageString is TL_langPackString) {
                                AndroidUtilities.runOnUIThread {
                                    delegate?.onValue(languageString.value)

                                    // The code is stored lowercased, so pt-BR is saved as pt-br.
                                    MessagesController.getGlobalMainSettings().edit()
                                        .putString("language_showed2", suggestContinueToLang2.lowercase(Locale.getDefault()))
                                        .apply()
                                }
                            }
                        }
                    }
                },
                ConnectionsManager.RequestFlagWithoutLogin
            )
        }
    }
}
