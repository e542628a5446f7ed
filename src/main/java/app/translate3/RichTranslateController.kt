/*
 * Translates, before sending, either the text of a caption field or a rich message, shows a
 * loading dialog while a sink works, and reports the outcome to analytics. Callers start with
 * onCaptionReady or translateRichMessage. Both reset earlier state, resolve a target language and
 * sender translator, build a TranslateInfo, pick one of two lazily created sinks and hand the info
 * over through applyPendingTranslation. Every sink answers through the single
 * TranslateResultCallback, which writes the text back into the caption, or rebuilds the rich
 * message on the IO dispatcher and finishes on the UI thread. A generation counter, the identity
 * of the session and callback, the scope's activity and the active account guard each asynchronous
 * return. After a caption succeeds, pendingInput follows the user's edits until onMessageSent
 * reports the send.
 */
package app.translate3

import android.content.DialogInterface
import android.os.SystemClock
import android.text.Editable
import app.analytics4.TranslateReporter
import app.translate.FallbackStage
import app.translate.TranslationFallbackState
import app.translate2.MessageLanguageTracker
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.config.AppConfig
import com.lanmerex.config.UserConfig
import com.lanmerex.config.data.SupportTranslator
import com.lanmerex.gpt.ReTranslateException
import com.lanmerex.language.RichMessageSplitter
import com.lanmerex.language.TranslationManager
import com.lanmerex.language.net.RemoteTranslateServer
import com.lanmerex.language.net.TranslationFailure
import com.lanmerex.pretrasnlate.SenderAiFailure
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig as TelegramUserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_iv
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.EditTextCaption
import java.net.SocketTimeoutException

/**
 * Mutable state is only read and written on the UI thread. IO coroutines only compute, then post
 * back with runOnUIThread. As the dialog's cancel listener, the controller runs resetState(true)
 * when the user cancels.
 */
class RichTranslateController(
    private val externalScope: CoroutineScope,
) : PretranslateLoadingDialog.CancelListener {
    /**
     * onComplete follows onSuccess, and also fires on error bulletins and on resetState(true). It
     * fires at most once per registration, because notifyRichComplete clears the field before
     * calling it.
     */
    interface RichMessageListener {
        fun onSuccess(richMessage: TL_iv.RichMessage)

        fun onComplete()
    }

    /**
     * Captured at construction. isCurrentAccount compares against these, so results that arrive
     * after an account switch or a client change are discarded.
     */
    private val selectedAccount = TelegramUserConfig.selectedAccount
    private val clientUserId = TelegramUserConfig.getInstance(selectedAccount).clientUserId

    /**
     * The init block reads both getters, so each sink is created while the controller is being
     * constructed.
     */
    private val lazyTranslateSink = lazy { MelroDexSession(externalScope, selectedAccount) }
    private val lazyReportSink = lazy {
        app.translate3.TranslateSession(
            externalScope,
            selectedAccount
        )
    }

    /**
     * The field whose text is replaced by the translation. It is null on the rich path.
     */
    private var caption: EditTextCaption? = null
    /**
     * Compared by identity in isCaptionUnchanged, so an error from a replaced session is treated
     * as a cancel.
     */
    private var translateSession: TranslateInfo? = null
    /**
     * The sink that received the current session. isSessionActive checks whether it is the AI
     * session.
     */
    private var translationSink: TranslateView? = null
    private var richCallback: RichMessageListener? = null
    /**
     * The split of the rich message, kept so that applyTexts can put the translated texts back
     * into the same structure.
     */
    private var translatedResult: com.lanmerex.language.RichMessageSplitter.SplitResult? = null
    /**
     * The chat id set by switchSession. It is the key for the detected-language fallback in
     * resolveTargetLanguage.
     */
    private var sessionId = 0L
    /**
     * Incremented on every reset and on every rich start. Asynchronous work captures the value and
     * drops its result if the value has changed.
     */
    private var generation = 0L

    private var dialog: PretranslateLoadingDialog? = null
    /**
     * Set only after a successful caption translation, and consumed by onMessageSent.
     */
    private var pendingInput: PendingInput? = null
    /**
     * Analytics for the current caption request. reportInputResult clears it before reporting, so
     * each request is reported at most once.
     */
    private var inputReport: TranslateInputReport? = null

    // Last translated text and the language it was translated to
    private var lastTranslation: Pair<String, String>? = null

    /**
     * One instance is registered on both sinks, so every result flows through the same guards.
     */
    private val translateCallback: TranslateCallback = TranslateResultCallback()

    class TranslateInputReport(
        val chatType: String,
        val targetLanguage: String,
        val startTime: Long,
        sourceText: String
    ) {
        // Buckets by code points, so a surrogate pair counts as one character. For example, 25
        // code points gives "21-100" and empty text gives "0-20".
        val source: String = sourceText.codePointCount(0, sourceText.length).let {
            when {
                it in 0..20 -> "0-20"
                it in 21..100 -> "21-100"
                it in 101..500 -> "101-500"
                else -> "500+"
            }
        }
        var isSuccess = false
        var isSent = false
        var quotaUsed: Int? = null
        var quotaTotal: Int? = null
        // Both values must be known and consistent. For example, total 10 and used 3 give 7, while
        // used 12 or a missing total gives null.
        val quotaLeft: Int?
            get() {
                val total = quotaTotal ?: return null
                val used = quotaUsed ?: return null
                if (used < 0 || used > total) return null
                return total - used
            }

        // Bound into TranslateInfo as the quota callback. Any call marks the request successful,
        // and a null argument keeps the earlier value.
        fun updateQuota(used: Int?, total: Int?) {
            isSuccess = true
            if (used != null) quotaUsed = used
            if (total != null) quotaTotal = total
        }
    }

    /**
     * Follows the caption after a successful translation, so that onMessageSent can tell whether
     * the text actually sent is the tracked one.
     */
    private class PendingInput(
        val chatType: String,
        val targetLanguage: String,
        val isAutoTranslate: Boolean,
        val originalText: String,
        var text: String,
        var isFromSender: Boolean = false
    ) {
        /**
         * Set by onTextChanged on a partial user edit, and reported as isFromSender.
         */
        fun setSent(sent: Boolean) {
            this.isFromSender = sent
        }
    }

    init {
        // Drops pending reporting once the owning scope completes
        externalScope.coroutineContext[Job]?.invokeOnCompletion {
            // The completion handler may run on any thread, so the cleanup is posted to the UI
            // thread where the rest of the state lives.
            AndroidUtilities.runOnUIThread { cancelSession() }
        }
        reportSink.setCallback(translateCallback)
        translateSink.setCallback(translateCallback)
    }

    private val translateSink: MelroDexSession
        get() = lazyTranslateSink.value

    private val reportSink: app.translate3.TranslateSession
        get() = lazyReportSink.value

    /**
     * A thin wrapper that always passes the translator explicitly, rather than relying on the
     * default in buildSession.
     */
    private fun createSession(
        text: CharSequence?,
        toLang: String?,
        message: TLRPC.TL_messages_translateText?,
        translator: SupportTranslator?
    ): TranslateInfo {
        return buildSession(text, toLang, message, translator)
    }

    /**
     * By default the translator comes from the account's pre-translator id and the global app
     * config. The quota callback is bound to whatever inputReport exists at this moment; on the
     * rich path it is null, because resetState has already cleared the report.
     */
    fun buildSession(
        text: CharSequence?,
        toLang: String?,
        message: TLRPC.TL_messages_translateText?,
        translator: SupportTranslator? = resolveSenderTranslator(
            TranslationManager.instanceFor(
                selectedAccount
            ).preTranslatorId, null
        ),
    ): TranslateInfo {
        val connectionsManager = ConnectionsManager.getInstance(selectedAccount)
        val token = connectionsManager.fetchToken()
        val fallbackState = TranslationFallbackState(FallbackStage.BEFORE_SEND)
        // The fallback state starts with one pending delivery. Every exit path later settles it
        // with complete(true), complete(false) or complete(null).
        fallbackState.incrementPending()
        return TranslateInfo(
            translator,
            text,
            toLang.orEmpty(),
            token,
            message,
            null,
            fallbackState,
            inputReport?.let { it::updateQuota }
        )
    }

    override fun onCancelled() {
        resetState(true)
    }

    /**
     * AI or self translators, and any valid sender override, go to MelroDexSession. All other
     * translators, including a null one, go to the reporting TranslateSession.
     */
    private fun pickTranslationSink(translator: SupportTranslator?): TranslateView {
        return if (translator != null && (translator.isAi || translator.isSelf)) {
            translateSink
        } else if (SenderTranslatorSelector.isOverrideValid(selectedAccount)) {
            translateSink
        } else {
            reportSink
        }
    }

    fun switchSession(chatId: Long, accountId: Int) {
        // The same chat on the same account keeps the unreported request and pendingInput. Any
        // other chat or account cancels both. sessionId is updated in every case.
        if (sessionId == chatId && selectedAccount == accountId) {
        } else {
            cancelIfPending()
            pendingInput = null
        }
        sessionId = chatId
    }

    fun switchSession(chatId: Long) {
        switchSession(chatId, selectedAccount)
    }

    /**
     * Order matters here. The cancel report reads translateSession for the detected language and
     * translationSink for isSessionActive, so it runs before both are cleared. Incrementing
     * generation invalidates asynchronous work still in flight. With isRich true the rich callback
     * gets onComplete; with false it is dropped silently.
     */
    fun resetState(isRich: Boolean) {
        reportInputResult("cancel")
        translateSession?.fallbackAnalytics?.complete(null)
        translateSession?.let { translationSink?.setPageIndex(it.tokenCode) }
        translationSink = null
        translateSession = null
        dismissDialog()
        generation = generation + 1
        caption = null
        translatedResult = null
        if (isRich) {
            notifyRichComplete()
            return
        }
        richCallback = null
    }

    private fun cancelIfPending() {
        // An existing report means a caption request has not yet been reported, so it is cancelled
        // through the same path as a user cancel.
        if (inputReport != null) onCancelled()
    }

    private fun notifyRichComplete() {
        // The field is cleared before the call, so a reset triggered inside onComplete cannot
        // notify twice. Exceptions from the callback are only logged.
        val callback = richCallback
        richCallback = null
        translatedResult = null
        if (callback == null) return
        try {
            callback.onComplete()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    fun translateRichMessage(
        richMessage: TL_iv.RichMessage,
        language: String?,
        callback: RichMessageListener
    ) {
        // Completes any previous rich callback before the new one replaces it.
        resetState(true)
        richCallback = callback
        caption = null
        // resetState already incremented generation. This second increment produces the value that
        // the IO work below captures.
        generation = generation + 1
        val expectedGeneration = generation
        val targetLanguage = resolveTargetLanguage(language)
        val translator = resolveSenderTranslator(
            TranslationManager.instanceFor(selectedAccount).preTranslatorId, null
        )
        translationSink = pickTranslationSink(translator)
        // The dialog is shown before splitting starts, so the user can cancel while the split
        // runs.
        translateCallback.onTranslateStart()
        externalScope.launch(Dispatchers.IO) {
            // Splitting runs on the IO dispatcher, and a failure is captured in the Result rather
            // than thrown.
            val splitResult = runCatching { RichMessageSplitter().splitMessage(richMessage) }
            AndroidUtilities.runOnUIThread {
                // A newer start, a reset, or a replaced callback makes this result stale, so it is
                // dropped.
                if (expectedGeneration != generation || richCallback !== callback) return@runOnUIThread
                splitResult.exceptionOrNull()?.let {
                    translateCallback.onTranslateError(it)
                    return@runOnUIThread
                }
                val split = splitResult.getOrNull()
                if (split == null || split.texts.isEmpty()) {
                    translateCallback.onTranslateError(Exception("Rich message has no translatable content"))
                    return@runOnUIThread
                }
                // The request carries every split text segment together with the target language.
                val request = TLRPC.TL_messages_translateText().apply {
                    flags = 2
                    to_lang = targetLanguage
                    text.addAll(split.texts)
                }
                // Null segments become empty strings. The joined text serves only as the session
                // text, because rich sessions are validated by richCallback rather than by the
                // caption.
                val translationText = split.texts.joinToString("\n") { it.text ?: "" }
                translatedResult = split
                // No inputReport exists on this path, so rich translations produce no input-result
                // analytics.
                translateSession = createSession(translationText, targetLanguage, request, translator)
                applyPendingTranslation()
            }
        }
    }

    /**
     * Walks at most 8 links of the cause chain. Any timeout wins, so a TranslationFailure wrapping
     * a SocketTimeoutException reports "timeout". Otherwise the first non-null code found is sent
     * with "fail".
     */
    private fun reportFailure(failure: Throwable?) {
        if (inputReport == null) return
        var code: Int? = null
        for (cause in generateSequence(failure) { it.cause }.take(8)) {
            if (cause is SocketTimeoutException || cause is TranslationFailure && cause.errorType == "timeout") {
                reportInputResult("timeout")
                return
            }
            if (code == null) {
                code = when (cause) {
                    is SenderAiFailure -> cause.code
                    is TranslationFailure -> cause.errorCode
                    is RemoteTranslateServer.RemoteTranslateException -> cause.httpCode
                    else -> null
                }
            }
        }
        reportInputResult("fail", code)
    }

    fun reportInputResult(result: String, errorCode: Int? = null) {
        // Clearing the report first makes later calls no-ops until a new report is created.
        val report = inputReport ?: return
        inputReport = null
        val isFinalSuccess = result == "success"
        // Quota is only reported for requests that went through the active AI session
        val allowSuccessQuota = report.isSent && isSessionActive()
        // Example: with quota allowed, total 10 and used 4 give 6. With quota allowed but no quota
        // data, a success gives null and a failure gives 0. When quota is not allowed the value is
        // always 0.
        val quotaLeft = if (!allowSuccessQuota) 0 else report.quotaLeft
            ?: if (report.isSuccess || isFinalSuccess) null else 0
        try {
            TranslateReporter.reportInputResult(
                report.chatType,
                translateSession?.detectedLanguage ?: "und",
                report.targetLanguage,
                report.source,
                allowSuccessQuota,
                quotaLeft,
                result,
                SystemClock.elapsedRealtime() - report.startTime,
                errorCode,
                selectedAccount
            )
        } catch (e: Exception) {
            // A reporting failure is only logged, so analytics never break translation.
            TLog.e("translate_input_result", "report_failed=${e.javaClass.simpleName}")
        }
    }

    private fun isSessionActive(): Boolean {
        // True only when the chosen sink is the AI session and it reports a request in flight.
        return translationSink == translateSink && translateSink.hasActiveRequest
    }

    private fun isCurrentAccount(): Boolean {
        // All three must match: the selected account, its activation, and the client user captured
        // at construction.
        return TelegramUserConfig.selectedAccount == selectedAccount &&
                TelegramUserConfig.getInstance(selectedAccount).isClientActivated &&
                TelegramUserConfig.getInstance(selectedAccount).clientUserId == clientUserId
    }

    private fun logFallbackError(stage: String, error: Exception) {
        try {
            TLog.e("TranslationFallbackDelivery", "stage=$stage type=${error.javaClass.simpleName}")
        } catch (_: Exception) {
        }
    }

    /**
     * Runs on the UI thread. A stale result settles the fallback with null and nothing else. An
     * error or a null message goes through onTranslateError, which notifies completion via
     * showErrorBulletin. A delivered message settles the fallback with true, or false if onSuccess
     * throws. In every non-stale case the finally block notifies completion and dismisses the
     * dialog.
     */
    private fun finishRichResult(
        expectedGeneration: Long,
        callback: RichMessageListener,
        fallbackState: TranslationFallbackState?,
        richResult: Result<TL_iv.RichMessage?>
    ) {
        if (expectedGeneration != generation || richCallback !== callback || !externalScope.isActive || !isCurrentAccount()) {
            fallbackState?.complete(null)
            return
        }
        richResult.exceptionOrNull()?.let {
            translateCallback.onTranslateError(it)
            return
        }
        val richMessage = richResult.getOrNull()
        if (richMessage == null) {
            translateCallback.onTranslateError(Exception("Rich message translation result is invalid"))
            return
        }
        try {
            callback.onSuccess(richMessage)
            fallbackState?.complete(true)
        } catch (e: Exception) {
            fallbackState?.complete(false)
            logFallbackError("sender_rich", e)
            translateCallback.onTranslateError(e)
        } finally {
            notifyRichComplete()
            dismissDialog()
        }
    }

    /**
     * Decides whether an error counts as this request's failure or as a cancel. Rich sessions stay
     * valid while a callback is registered. Caption sessions stay valid only while the field still
     * holds the session's text.
     */
    private fun isCaptionUnchanged(info: TranslateInfo?): Boolean {
        if (info == null || info !== translateSession || !externalScope.isActive || !isCurrentAccount()) return false
        if (info.msgToTranslateRequest != null) return richCallback != null
        return caption?.text?.toString() == info.msgText.toString()
    }

    /**
     * Text equal to the tracked text returns early; this includes the setText of the translation
     * itself. A user edit that is not a whole replacement keeps tracking. For example, typing 5
     * characters at offset 3 into a 12-character translation marks it and stores the new text. A
     * replacement from 0 covering all 12 characters, reverting to the original, emptying the field
     * or a programmatic change all stop tracking.
     */
    fun onTextChanged(text: CharSequence?, start: Int, before: Int, fromUser: Boolean) {
        val pending = pendingInput ?: return
        if (text != null && pending.text.contentEquals(text)) return
        if (fromUser && text != null && text.isNotEmpty() && !pending.originalText.contentEquals(text)) {
            if (start != 0 || before != pending.text.length) {
                pending.setSent(true)
                pending.text = text.toString()
                return
            }
        }
        pendingInput = null
    }

    private fun dismissDialog() {
        // The field is cleared before dismiss, so dialogDismiss fails its identity check and does
        // not report a second cancel.
        val currentDialog = dialog ?: return
        dialog = null
        try {
            currentDialog.dismiss()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    fun resetAll() {
        // Unlike resetState(true), this drops the rich callback without notifying it, then
        // releases and resets both sinks.
        pendingInput = null
        resetState(false)
        reportSink.release()
        translateSink.reset()
    }

    /**
     * The order is the explicit language, then the pre-translate target, then the language
     * detected for sessionId. Missing or "und" falls back to "en".
     */
    private fun resolveTargetLanguage(language: String?): String {
        if (!language.isNullOrEmpty()) return language
        val preTarget = TranslationManager.getPreTargetLanguage()
        if (!preTarget.isNullOrEmpty()) {
            return preTarget
        }
        val detected = MessageLanguageTracker.getLanguage(sessionId)
        return if (detected.isNullOrEmpty() || detected == "und") "en" else detected
    }

    private fun applyPendingTranslation() {
        val info = translateSession ?: return
        val sink = translationSink ?: return
        // Marking the report as sent allows quota to be reported for this request.
        inputReport?.isSent = true
        // The callback is registered again before the options are handed over, so the sink answers
        // through the same guarded callback.
        sink.setCallback(translateCallback)
        sink.setOptions(info)
    }

    private fun startCaptionTranslation(
        editText: EditTextCaption,
        language: String?,
        chatType: String?,
    ) {
        // Taken before resetState, so the reported duration covers the whole request.
        val startTime = SystemClock.elapsedRealtime()
        resetState(true)
        caption = editText
        val captionText: CharSequence? = editText.text
        val targetLanguage = resolveTargetLanguage(language)
        // Without a chat type no report is created. onCaptionReady passes null for other accounts.
        chatType?.let {
            inputReport = TranslateInputReport(it, targetLanguage, startTime, captionText?.toString() ?: "")
        }
        // An empty caption is reported as a failure before any session is built.
        if (captionText.isNullOrEmpty()) {
            reportInputResult("fail")
            translateCallback.onTranslateError(Exception("The text to translate is empty!"))
            return
        }
        // A detached copy of the text. onTranslated compares the live field with this snapshot, so
        // edits made during translation discard the result.
        val captionEditable = Editable.Factory.getInstance().newEditable(captionText.subSequence(0, captionText.length))
        val translator =
            resolveSenderTranslator(TranslationManager.instanceFor(selectedAccount).preTranslatorId, null)
        translateSession = buildSession(captionEditable, targetLanguage, null, translator)
        translationSink = pickTranslationSink(translator)
        // lastTranslation holds translated output. Asking the active AI session to translate that
        // same output into the same language again raises ReTranslateException instead of sending
        // a request.
        if (isSessionActive()) {
            if (lastTranslation?.first == captionEditable.toString() && lastTranslation?.second == targetLanguage) {
                translateCallback.onTranslateError(ReTranslateException())
                return
            }
        }
        applyPendingTranslation()
    }

    fun onCaptionReady(editText: EditTextCaption, chatType: String?, accountId: Int) {
        // The chat type is kept only for the controller's own, still current account, so analytics
        // are never created for another account.
        val reportChatType = if (accountId != selectedAccount || !isCurrentAccount()) null else chatType
        startCaptionTranslation(editText, null, reportChatType)
    }

    fun onMessageSent(text: CharSequence?, accountId: Int) {
        // pendingInput is consumed whether or not a report follows.
        val pending = pendingInput ?: return
        pendingInput = null
        // A send is reported only when the sent text matches the tracked text, either the
        // translation or the user's partial edit of it.
        if (accountId == selectedAccount && isCurrentAccount() && text != null && pending.text.contentEquals(text)) {
            try {
                TranslateReporter.reportInputSend(
                    pending.chatType,
                    pending.targetLanguage,
                    pending.isAutoTranslate,
                    pending.isFromSender,
                    selectedAccount
                )
            } catch (e: Exception) {
                TLog.e("translate_input_send", "report_failed=${e.javaClass.simpleName}")
            }
        }
    }

    private fun showErrorBulletin(error: String) {
        // The bulletin is skipped when no global factory is available. The dialog state change and
        // the rich completion still happen.
        val factory = BulletinFactory.global()
        if (factory != null) {
            val bulletin = factory.createSimpleBulletin(R.raw.error, error)
            bulletin?.show()
        }
        dialog?.setState(3)
        notifyRichComplete()
    }

    /**
     * Runs when the owning scope completes. It reports and settles the fallback but leaves the
     * dialog and generation untouched.
     */
    private fun cancelSession() {
        reportInputResult("cancel")
        pendingInput = null
        translateSession?.fallbackAnalytics?.complete(null)
    }

    private inner class TranslateResultCallback : TranslateCallback {
        /**
         * Acts only if this dialog is still the current one. A user dismissal reports a cancel and
         * settles the fallback with null; translateSession and generation are left as they are.
         */
        private fun dialogDismiss(d: PretranslateLoadingDialog, dialog1: DialogInterface) {
            if (dialog !== d) return
            dialog = null
            reportInputResult("cancel")
            translateSession?.fallbackAnalytics?.complete(null)
            translateSession?.let { translationSink?.setPageIndex(it.tokenCode) }
        }

        override fun onTranslated(text: CharSequence, translated: TLRPC.TL_messages_translateResult?) {
            val info = translateSession
            val fallbackState = info?.fallbackAnalytics

            // A switched account or a finished scope turns the result into a cancel.
            if (!isCurrentAccount() || !externalScope.isActive) {
                reportInputResult("cancel")
                fallbackState?.complete(null)
                return
            }
            // Generation and split are captured on the UI thread before the IO work starts, so
            // finishRichResult can detect staleness.
            richCallback?.let { callback ->
                val state = fallbackState
                val expectedGeneration = generation
                val split = translatedResult
                val translatedText = translated?.result
                externalScope.launch(Dispatchers.IO) {
                    val richResult = runCatching {
                        RichMessageSplitter().applyTexts(split, translatedText)
                    }
                    AndroidUtilities.runOnUIThread {
                        finishRichResult(expectedGeneration, callback, state, richResult)
                    }
                }
                return
            }

            val currentCaption = caption
            // The result is applied only while the same account is selected and the field still
            // holds exactly the snapshot text.
            if (currentCaption != null && info != null && externalScope.isActive) {
                val account = TelegramUserConfig.selectedAccount
                if (account == selectedAccount) {
                    val editableText = currentCaption.text
                    if (editableText != null && editableText.toString() == info.msgText.toString()) {
                        val safeText = info.msgText.toString()
                        info.toLang?.let { lang ->
                            lastTranslation = Pair(text.toString(), lang)
                        }
                        try {
                            // pendingInput is created before setText. The resulting onTextChanged
                            // then sees equal text and keeps tracking instead of dropping it.
                            inputReport?.let {
                                pendingInput = PendingInput(
                                    it.chatType,
                                    it.targetLanguage,
                                    isSessionActive(),
                                    safeText,
                                    text.toString()
                                )
                            }
                            currentCaption.setText(text)
                            currentCaption.setSelection(text.length)
                            // Reported only after the field has been updated successfully; a throw
                            // instead settles the fallback with false and routes through
                            // onTranslateError.
                            reportInputResult("success")
                            fallbackState?.complete(true)
                        } catch (e: Exception) {
                            pendingInput = null
                            fallbackState?.complete(false)
                            logFallbackError("sender_text", e)
                            onTranslateError(e)
                        }
                        dismissDialog()
                        return
                    }
                }
            }
            // A changed caption or a missing session discards the result as a cancel.
            reportInputResult("cancel")
            fallbackState?.complete(null)
            dismissDialog()
        }

        override fun onTranslateError(cause: Throwable?) {
            // A valid session reports failure details and settles the fallback with false. A stale
            // one reports a cancel and settles with null.
            val shouldHandleError = isCaptionUnchanged(translateSession)

            if (shouldHandleError) {
                reportFailure(cause)
            } else {
                reportInputResult("cancel")
            }
            translateSession?.fallbackAnalytics?.complete(if (shouldHandleError) false else null)

            // ReTranslateException shows its own message. Every other error gets a "translate
            // fail:" prefix.
            if (cause is ReTranslateException) {
                showErrorBulletin(cause.message ?: "")
            } else {
                showErrorBulletin("translate fail:" + (cause?.message ?: ""))
            }
        }

        override fun onTranslateStart() {
            val launchActivity = MainEntranceHelper.getILaunchActivity()
            // Without a launch activity no dialog can be shown, and the translation proceeds
            // silently.
            if (launchActivity == null) return
            val currentActivity = launchActivity.activity ?: return
            // The state depends on whether the AI session already has a request in flight.
            var mode = if (isSessionActive()) 0 else 2

            val currentDialog = dialog
            // A dialog that is still showing is reused, and only its state is updated.
            if (currentDialog != null && currentDialog.isShowing) {
                currentDialog.setState(mode)
                return
            }
            val created = PretranslateLoadingDialog(currentActivity)
            dialog = created
            // The listener captures this dialog instance, so a dismissal of a replaced dialog is
            // ignored.
            created.setOnDismissListener { dialog1: DialogInterface -> this.dialogDismiss(created, dialog1) }
            created.setCancelListener(this@RichTranslateController)
            created.setState(mode)
            created.show()
        }
    }

    companion object {
        /**
         * Shared by every controller instance and updated only through updateHolders.
         */
        private var userConfigHolder: UserConfig.Holder? = null
        private var appConfigHolder: AppConfig.Holder? = null
        private var userConfigHolderAlt: UserConfig.Holder? = null

        /**
         * An explicit holder uses its translatorConfSt, and otherwise the global translatorConf is
         * used. A null id, a missing config or no matching id gives null.
         */
        fun resolveSenderTranslator(
            translatorId: Int?,
            appConfigHolder: AppConfig.Holder?
        ): SupportTranslator? {
            val config = if (appConfigHolder != null) {
                appConfigHolder.translatorConfSt
            } else {
                AppConfig.getInstance().translatorConf
            }
            val id = translatorId ?: return null
            return config?.senderTranslators?.firstOrNull { it.id == id }
        }

        /**
         * Non-null holders replace the stored ones. The pre-translator then changes only when no
         * override is valid, the current translator is not AI, and no AI translator has quota in
         * the primary holder.
         */
        fun updateHolders(
            userHolder: UserConfig.Holder?,
            userHolderAlt: UserConfig.Holder?,
            appHolder: AppConfig.Holder?
        ) {
            val accountId = TelegramUserConfig.selectedAccount
            if (userHolder != null) {
                userConfigHolder = userHolder
            }
            if (userHolderAlt != null) {
                userConfigHolderAlt = userHolderAlt
            }
            if (appHolder != null) {
                appConfigHolder = appHolder
            }
            if (SenderTranslatorSelector.isOverrideValid(accountId)) return

            val currentId = TranslationManager.instanceFor(accountId).preTranslatorId
            // Resolved with the holder passed to this call. A null argument means the global
            // config.
            val currentTranslator = resolveSenderTranslator(currentId, appHolder)
            if (currentTranslator?.isAi == true) return

            val config = appConfigHolder?.translatorConfSt ?: AppConfig.getInstance().translatorConf
            val hasQuota = config?.senderTranslators?.any { it.isAi && (userConfigHolder?.translateSt?.remains?.get(it.id.toString()) ?: 0) > 0 } == true
            if (hasQuota) return

            // Switch to the first AI translator that still has quota in the alternative holder
            val currentTotal = config?.senderTranslators?.filter { it.isAi }?.map { it.id.toString() }
            val aiCfg = userConfigHolderAlt?.translateSt?.remains ?: return
            for ((key, value) in aiCfg) {
                if (value <= 0) continue
                if ((userConfigHolder?.translateSt?.remains?.get(key) ?: 0) > 0) continue
                if (currentTotal?.contains(key) != true) continue
                TranslationManager.instanceFor(accountId).preTranslatorId = key.toInt()
                break
            }
        }
    }
}
