/*
 * Translates the text in a message input box before it is sent and writes the result back into the
 * box, using either an AI translator or a remote translator depending on the stored pre-translator
 * id. doPreTranslate builds a TranslateInfo from a detached copy of the text, the target language
 * and a connection token, then passes it to the chosen strategy. Both strategies report to one
 * shared listener, which shows the loading dialog, applies the result or handles failures. When
 * the AI strategy throws its limit exception, the listener picks another translator, stores its id
 * and retries with the same info. The companion caches user and app configs so that
 * checkSelectAvailableAiTranslator can switch the pre-translator to an AI translator whose quota
 * has just become positive.
 */
package com.lanmerex.pretrasnlate

import android.text.Editable
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.config.AppConfig
import com.lanmerex.config.UserConfig
import com.lanmerex.config.data.SupportTranslator
import com.lanmerex.gpt.MelroDexToLimitException
import com.lanmerex.gpt.AiTranslator
import com.lanmerex.gpt.NoAvailableTranslatorException
import com.lanmerex.gpt.ReTranslateException
import com.lanmerex.language.LanguageAnalyticsServer
import com.lanmerex.language.TranslateServer
import org.telegram.messenger.R
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.EditTextCaption

/**
 * Implements the loading listener so that a cancel from the dialog reaches onUserCancel, which
 * cancels the running request.
 */
class PreTranslateManager : PreTranslateLoadingDialog.PreTranslateLoadingListener {

    private val preTranslateRemoteTranslator by lazy { PreTranslateRemoteTranslator() }

    private val aiTranslator by lazy { AiTranslator() }

    /**
     * Set by doPreTranslate and replaced during fallback; isMelroDex compares it with
     * aiTranslator, so it must be assigned before that check runs.
     */
    private var curStrategy: TranslateStrategy? = null

    /**
     * Its tokenCode is what cancelTranslate receives, both on dialog dismiss and on user cancel.
     */
    private var curTranslateInfo: TranslateInfo? = null

    private var preTranslateLoadingDialog: PreTranslateLoadingDialog? = null

    private var dialogId = 0L

    private var messageEditText: EditTextCaption? = null

    /**
     * Holds the last translated output and its target language; doPreTranslate compares the input
     * text with it.
     */
    private var translatePair: Pair<String, String>? = null

    private val translateListener = object : TranslateListener {
        override fun beginTranslate() {
            val activity = MainEntranceHelper.iLaunchActivity?.activity ?: return
            // State 0 is used for the AI strategy and 2 otherwise; the fallback path uses 0 or 1,
            // and updateTranslateFailUi uses 3.
            val loadingState = if (isMelroDex()) 0 else 2
            // During a fallback retry the dialog is already showing, so the existing one is reused
            // instead of opening a second.
            if (preTranslateLoadingDialog?.isShowing == true) return
            preTranslateLoadingDialog = PreTranslateLoadingDialog(activity).apply {
                // Dismissal by any route, including the dismiss in translateFinished, cancels the
                // current token.
                setOnDismissListener {
                    curTranslateInfo?.let { tranInfo ->
                        curStrategy?.cancelTranslate(tranInfo.tokenCode)
                    }
                }
            }
            preTranslateLoadingDialog?.setLoadingListener(this@PreTranslateManager)
            preTranslateLoadingDialog?.setLoadingState(loadingState)
            preTranslateLoadingDialog?.show()
        }

        override fun translateFinished(translateText: CharSequence) {
            // Stores the output, not the input, so translating the result again into the same
            // language matches it.
            curTranslateInfo?.toLang?.let { translatePair = translateText.toString() to it }
            messageEditText?.setText(translateText)
            messageEditText?.setSelection(translateText.length)
            preTranslateLoadingDialog?.dismiss()
        }

        override fun translateFailed(e: Throwable?) {
            // Limit reached on the AI strategy: choose a fallback translator and retry the same
            // request.
            if (e is MelroDexToLimitException) {
                val translatorConf = AppConfig.getInstance().translatorConf
                if (translatorConf == null) {
                    translateFailed(Exception("No translator conf"))
                    return
                }
                val translator = translatorConf.senderTranslators?.let {
                    it.filter {
                        var result = false
                        if (it.isAi) {
                            // A candidate must be AI, must not be the translator that just failed,
                            // and must have a remaining count above 0, where a null count is
                            // treated as 0.
                            result = !(curTranslateInfo != null && curTranslateInfo?.supportTranslator != null && it.id == curTranslateInfo!!.supportTranslator?.id)
                                    && (UserConfig.getInstance().getTranslateRemainsCount(it.id) ?: 0) > 0
                        }
                        return@filter result
                    }
                }
                val remoteTranslator = translatorConf.senderTranslators?.filter {
                    !it.isAi
                }

                // AI candidates come first; for example, with candidates [AI id 7] and remote [id
                // 2], id 7 is chosen, and with no AI candidates, id 2 is chosen.
                val priorityTranslator = if (translator?.isNotEmpty() == true) {
                    translator[0]
                } else if (remoteTranslator?.isNotEmpty() == true) {
                    remoteTranslator[0]
                } else null
                // With no candidate at all, the failure is reported through this same method,
                // which reaches the generic branch, and then returns.
                if (priorityTranslator == null) translateFailed(NoAvailableTranslatorException()).run { return }

                // Stored so that the next doPreTranslate starts from the fallback translator.
                TranslateServer.getInstance().setPreTranslatorId(priorityTranslator.id)
                // copy keeps the text, target language and token, so only the translator changes.
                curTranslateInfo = curTranslateInfo?.copy(supportTranslator = priorityTranslator)
                curStrategy = getTranslateStrategy(priorityTranslator)
                curTranslateInfo?.let {
                    curStrategy?.doSingleTranslate(it)
                }
                if (priorityTranslator.isAi) {
                    preTranslateLoadingDialog?.setLoadingState(0)
                } else {
                    preTranslateLoadingDialog?.setLoadingState(1)
                }
                return
            } else if (e is ReTranslateException) {
                // Shown without the "translate fail" prefix used below.
                updateTranslateFailUi(e.message ?: "")
                return
            } else {
                updateTranslateFailUi("translate fail:${e?.message ?: ""}")
            }
        }
    }

    private fun updateTranslateFailUi(message: String) {
        BulletinFactory.global()?.createSimpleBulletin(R.raw.error, message)?.show()
        // Leaves the dialog open in its failure state instead of dismissing it.
        preTranslateLoadingDialog?.setLoadingState(3)
    }

    /**
     * The id is used in doPreTranslate to look up the dialog's detected language.
     */
    fun bindDialogId(dialogId: Long) {
        this.dialogId = dialogId
    }

    init {
        // Registered on both strategies so results from a fallback strategy also reach the shared
        // listener.
        preTranslateRemoteTranslator.registerTranslateListener(translateListener)
        aiTranslator.registerTranslateListener(translateListener)
    }

    fun doPreTranslate(messageEditText: EditTextCaption) {
        // With null text it returns before storing the edit text or reporting anything.
        messageEditText.text ?: return
        this.messageEditText = messageEditText
        val oriText = messageEditText.text
        if (oriText.isNullOrEmpty()) {
            translateListener.translateFailed(Exception("The text to translate is empty!"))
            return
        }
        // translate a detached copy of the input text
        val text = Editable.Factory.getInstance().newEditable(oriText.subSequence(0, oriText.length))
        // Target order: the explicit pre-translate target, then the dialog's detected language
        // unless it is empty or "und", then "en".
        val preTranslatorLocalTarget = if (TranslateServer.getPreTranslateTarget()?.isNotEmpty() == true) {
            TranslateServer.getPreTranslateTarget()
        } else {
            if (LanguageAnalyticsServer.getDialogsLanguage(dialogId)?.isNotEmpty() == true && LanguageAnalyticsServer.getDialogsLanguage(dialogId) != "und") {
                LanguageAnalyticsServer.getDialogsLanguage(dialogId)
            } else "en"
        }
        if (preTranslatorLocalTarget == null) {
            translateListener.translateFailed(Exception("target language is null"))
            return
        }
        // Each request carries its own token, which cancellation later uses.
        val token = ConnectionsManager.getInstance(org.telegram.messenger.UserConfig.selectedAccount).fetchToken()
        val preTranslatorId = TranslateServer.getInstance().preTranslatorId
        // Reads the global AppConfig; a null or unknown id gives null, which selects the remote
        // strategy.
        val supportTranslator = findTranslatorInfo(preTranslatorId, null)
        curTranslateInfo = TranslateInfo(supportTranslator, text, preTranslatorLocalTarget, token)
        curStrategy = getTranslateStrategy(supportTranslator)
        // Only the AI strategy refuses to translate the previous output again into the same
        // language.
        if (isMelroDex() && translatePair?.first == text.toString() && translatePair?.second == preTranslatorLocalTarget) {
            translateListener.translateFailed(ReTranslateException())
            return
        }
        curStrategy?.registerTranslateListener(translateListener)
        curStrategy?.doSingleTranslate(curTranslateInfo!!)
    }

    /**
     * Only a non-null translator marked isAi selects the AI strategy.
     */
    private fun getTranslateStrategy(supportTranslator: SupportTranslator?): TranslateStrategy = if (supportTranslator != null && supportTranslator.isAi) {
        aiTranslator
    } else {
        preTranslateRemoteTranslator
    }

    private fun isMelroDex() = curStrategy == aiTranslator

    override fun onUserCancel() {
        curTranslateInfo?.let {
            curStrategy?.cancelTranslate(it.tokenCode)
        }
        preTranslateLoadingDialog?.dismiss()
    }

    companion object {

        /**
         * The two user configs keep the last non-null value passed in, so a call with null reuses
         * the earlier config.
         */
        var cacheOldConfig: UserConfig.Holder? = null

        var cacheNewConfig: UserConfig.Holder? = null

        private var appConfig: AppConfig.Holder? = null

        /**
         * Returns early when the current pre-translator is AI or when an AI translator still had
         * quota in the old config; otherwise it looks for an AI translator whose quota has just
         * appeared.
         */
        fun checkSelectAvailableAiTranslator(old: UserConfig.Holder?, config: UserConfig.Holder?, holder: AppConfig.Holder?) {
            if (old != null) {
                cacheOldConfig = old
            }
            if (config != null) {
                cacheNewConfig = config
            }
            if (holder != null) {
                appConfig = holder
            }

            // 当前翻译器为人工智能翻译器时不修改
            val curTranslator = findTranslatorInfo(TranslateServer.getInstance().preTranslatorId, holder)
            if (curTranslator != null && curTranslator.isAi) return
            val senderTranslators = let {
                if (appConfig?.translatorConfSt != null) {
                    return@let appConfig?.translatorConfSt
                } else {
                    return@let AppConfig.getInstance().translatorConf
                }
            }?.senderTranslators
            // 判断旧配置里是否还有可用额度的人工智能翻译器
            val curTranslatorFree = senderTranslators?.any {
                // Any AI translator with old remains above 0 ends the check without a change.
                it.isAi && cacheOldConfig?.translateSt?.remains?.get(it.id.toString()) ?: 0 > 0
            }
            // 当前翻译器额度无效，判断列表里是否有支持的人工智能翻译器
            if (curTranslatorFree == true) return
            // Ids are turned into strings to match the keys of the remains map.
            val aiTrans = senderTranslators?.filter { it.isAi }?.map {
                return@map it.id.toString()
            }

            // The first entry, in map order, whose new remains are above 0, whose old remains are
            // 0 or missing, and which is an AI id is selected; for example, old {"5":0} and new
            // {"5":20} set the pre-translator to 5.
            cacheNewConfig?.translateSt?.remains?.let {
                for (entry in it) {
                    if (entry.value <= 0) continue
                    val oldRemains = cacheOldConfig?.translateSt?.remains?.get(entry.key) ?: 0
                    if (oldRemains > 0) continue
                    aiTrans?.apply {
                        if (this.contains(entry.key)) {
                            // 当前在新配置内，使用之
                            TranslateServer.getInstance().setPreTranslatorId(entry.key.toInt())
                            return
                        }
                    }
                }
            }
        }

        private fun findTranslatorInfo(id: Int?, tmpConfig: AppConfig.Holder?): SupportTranslator? {
            // A given tmpConfig takes precedence over the global config; a missing config or id
            // gives null, and otherwise the first translator with a matching id is returned.
            val appConf = (if (tmpConfig != null) tmpConfig.translatorConfSt else AppConfig.getInstance().translatorConf) ?: return null
            id ?: return null
            return appConf.senderTranslators?.firstOrNull { it.id == id }
        }
    }
}
