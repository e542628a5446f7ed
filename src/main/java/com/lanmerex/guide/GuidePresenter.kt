/*
 * Decides which language to offer on the guide's language switch and fetches that language's
 * "ContinueOnThisLanguage" string from the server. checkContinueText takes the account from the
 * attached view, builds a language code from the server's suggestion or the device locale, and
 * scans LocaleController's list for the English entry and the matching entry. It asks for the
 * string in whichever of the two the app is not currently using, and records that entry in
 * localeInfo. The reply is passed to the view on the UI thread, and the code is saved under
 * "language_showed2". Without a view, account 0 is used, the text goes nowhere, but the preference
 * is still written.
 */
package com.lanmerex.guide

import java.util.Locale
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class GuidePresenter {

    private var iGuideView: IGuideView? = null

    fun setIGuideView(iGuideView: IGuideView){
        this.iGuideView = iGuideView
    }

    /**
     * 设置“继续英文”或“继续系统语言”组件
     */
    fun checkContinueText() {
        val iGuideView = this.iGuideView
        // With no view attached, account 0 is used.
        val currentAccount = if (iGuideView!=null){
            iGuideView.currentAccount
        }else{
            0
        }
        var systemLang = LocaleController.getInstance().currentLocaleInfo
        var systemLangCode: String? = MessagesController.getInstance(currentAccount).suggestedLangCode

        // Reads as null, or ("en" and the device language is non-English and non-blank). For
        // example, suggested "en" on a "de" device gives "de", while suggested "en" on an "en"
        // device stays "en".
        if (systemLangCode==null || systemLangCode == "en" && LocaleController.getInstance().systemDefaultLocale.language != "en" && !(LocaleController.getInstance().systemDefaultLocale.getLanguage()==null||LocaleController.getInstance().systemDefaultLocale.getLanguage().isBlank())) {
            systemLangCode = LocaleController.getInstance().systemDefaultLocale.language ?: "en"
            //如果是英语, 就改成系统语言
        }
        // The full code stays in systemLangCode for the underscore match and the saved value; only
        // the copy is cut at the first dash, so "pt-BR" becomes "pt".
        var systemLangCode2: String = systemLangCode
        //如果zh-CN和zh-hans，都改为zh
        if (systemLangCode.contains("-")){
            systemLangCode2 = systemLangCode.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }
        val localeAlias = LocaleController.getLocaleAlias(systemLangCode2)

        var enInfo: LocaleController.LocaleInfo? = null
        var systemInfo: LocaleController.LocaleInfo? = null
        var i = 0
        val size = LocaleController.getInstance().languages.size
        while (i < size) {
            val lang =
                LocaleController.getInstance().languages[i]
            if (lang.shortName == "en") {
                enInfo = lang
            }
            // Matches the full code after turning "pt_br" into "pt-br", the cut code, or its
            // alias.
            if (lang.shortName.replace("_", "-") == systemLangCode
                || lang.shortName == systemLangCode2 || lang.shortName == localeAlias
            ) {
                systemInfo = lang
            }
            // The scan ends as soon as both entries are found.
            if (enInfo != null && systemInfo != null) {
                break
            }
            i++
        }

        // There is nothing to offer when either entry is missing or the device language is English
        // itself.
        if (enInfo == null || systemInfo == null || enInfo === systemInfo) {
            return
        }

        val req: TLRPC.TL_langpack_getStrings = TLRPC.TL_langpack_getStrings()
        // This is an identity check against the current locale. On a "de" device with the app in
        // English, the German string is requested. If the app is already German, the English one
        // is requested instead.
        if (systemInfo !== systemLang) {
            req.lang_code = systemInfo.langCode
            localeInfo = systemInfo
        } else {
            req.lang_code = enInfo.langCode
            localeInfo = enInfo
        }
        req.keys.add("ContinueOnThisLanguage")

        // Holds the uncut code for the callback.
        val finalSystemLang: String = systemLangCode
        ConnectionsManager.getInstance(currentAccount).sendRequest(
            req,
            { response: TLObject?, error: TLRPC.TL_error? ->
                if (response != null) {
                    val vector: TLRPC.Vector = response as TLRPC.Vector
                    // An empty reply leaves the view unchanged.
                    if (vector.objects.isEmpty()) {
                        return@sendRequest
                    }
                    // Only the first returned string is used.
                    val string: TLRPC.LangPackString = vector.objects[0] as TLRPC.LangPackString
                    if (string is TLRPC.TL_langPackString) {
                        // The response arrives off the main thread, so view work is posted to the
                        // UI thread.
                        AndroidUtilities.runOnUIThread {
                            val view = this@GuidePresenter.iGuideView
                            if (view!=null){
                                view.updateSwitchLanguageTextView(string.value)
                            }
                            MessagesController.getGlobalMainSettings().edit().putString("language_showed2", finalSystemLang.lowercase(
                                Locale.getDefault()
                            )).apply()
                        }
                    }
                }
            },
            ConnectionsManager.RequestFlagWithoutLogin
        )
    }

    /**
     * Holds the entry whose string was last requested. It stays null until a request is built and
     * can only be set inside this class.
     */
    var localeInfo: LocaleController.LocaleInfo? = null
        private set

    companion object
}
