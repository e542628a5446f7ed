/*
 * Sends translation analytics through EventLogger. Each method maps its arguments to a fixed event
 * code and a parameter map, and most send the event under a given account. Optional values become
 * keys only when present, so a null or blank argument leaves its key out instead of sending an
 * empty value. reportSwitchChange also stores the global translate switch through
 * NetworkProbeManager's store, and failures there go to TLog.
 */
package app.analytics4

import app.ids.NetworkProbeManager
import com.lanmerex.tlog.TLog

object TranslateReporter {
    fun reportTranslateFailBackup(trigger: String, status: Boolean, result: Boolean) {
        // Writes a debug line, then logs the event without an account.
        TLog.d("translate_fail_backup", "trigger:$trigger,status:$status,tirgger:$result")
        EventLogger.logEventWithParams(
            eventCode = "translate_fail_backup",
            params = mapOf(
                "trigger" to trigger,
                "status" to status,
                "result" to result
            )
        )
    }

    fun reportTranslateAiFix(
        chatType: String,
        sourceLang: String?,
        targetLang: String?,
        result: String,
        durationMs: Long,
        errorCode: Int?,
        aiUsedCount: Int?,
        account: Int
    ) {
        val params = buildMap<String, Any> {
            put("chat_type", chatType)
            put("result", result)
            put("duration_ms", durationMs)
            // Null or blank languages add no key; for example, a sourceLang of "  " leaves
            // src_lang out.
            sourceLang?.takeIf { it.isNotBlank() }?.let { put("src_lang", it) }
            targetLang?.takeIf { it.isNotBlank() }?.let { put("target_lang", it) }
            errorCode?.let { put("error_code", it) }
            aiUsedCount?.let { put("ai_used_count", it) }
        }
        EventLogger.logEventForAccount(
            eventCode = "translate_ai_fix",
            params = params,
            account = account
        )
    }

    fun reportAiLimitShown(chatType: String?, source: String, account: Int) {
        // No event is sent when chatType is null.
        chatType ?: return
        EventLogger.logEventForAccount(
            eventCode = "translate_ai_limit_show",
            params = mapOf(
                "chat_type" to chatType,
                "source" to source
            ),
            account = account
        )
    }

    fun reportClickOriginal(
        chatType: String,
        sourceLang: String?,
        targetLang: String?,
        account: Int
    ) {
        // The first pair makes the map's type MutableMap<String, String>, so only string values
        // can be added to it.
        val params = mutableMapOf(
            "chat_type" to chatType
        ).apply {
            sourceLang?.takeIf { it.isNotBlank() }?.let { put("src_lang", it) }
            targetLang?.takeIf { it.isNotBlank() }?.let { put("target_lang", it) }
        }
        EventLogger.logEventForAccount(
            eventCode = "translate_click_original",
            params = params,
            account = account
        )
    }

    fun reportInputResult(
        chatType: String,
        sourceLanguage: String,
        targetLanguage: String,
        charBucket: String,
        isAi: Boolean,
        aiUsedCount: Int?,
        result: String,
        durationMs: Long,
        errorCode: Int?,
        account: Int
    ) {
        val params = buildMap<String, Any> {
            put("chat_type", chatType)
            put("src_lang", sourceLanguage)
            put("target_lang", targetLanguage)
            put("char_bucket", charBucket)
            put("is_ai", isAi)
            aiUsedCount?.let {
                put("ai_used_count", it)
            }
            put("result", result)
            put("duration_ms", durationMs)
            // error_code is sent only with result "fail"; a non-null code alongside any other
            // result is dropped.
            if (result =="fail" && errorCode!=null){
               put("error_code",  errorCode)
            }
        }
        EventLogger.logEventForAccount("translate_input_result", params, account)
    }

    fun collectLanguagePair(
        targetLang: String,
        originLang: String,
        translate: String
    ){
        mutableMapOf(
            "target_language" to targetLang,
            "original_language" to originLang,
            "translater" to translate
        )
    }

    fun reportInputSend(
        chatType: String,
        targetLanguage: String,
        isAi: Boolean,
        isEdited: Boolean,
        account: Int
    ) {
        val params = mapOf(
            "chat_type" to chatType,
            "target_lang" to targetLanguage,
            "is_ai" to isAi,
            "is_edited" to isEdited
        )
        EventLogger.logEventForAccount("translate_input_send", params, account)
    }

    fun collectTranslatorLanguages(
        targetLang: String,
        originLang: String,
        translate: String
    ){
        mutableMapOf(
            "target_language" to targetLang,
            "original_language" to originLang,
            "translater" to translate
        )
    }

    fun reportSwitchChange(
        enabled: Boolean,
        scope: String,
        entry: String,
        chatType: String?,
        account: Int
    ) {
        // A chat-scope change without a chat type sends nothing and stores nothing.
        if (scope == "chat" && chatType == null) return
        val params = mutableMapOf(
            "switch_state" to if (enabled) "on" else "off",
            "scope" to scope,
            "entry" to entry
        ).apply {
            // chat_type is added only for the chat scope; for any other scope, a chatType that is
            // passed in is ignored.
            if (scope == "chat" && chatType != null) {
                put("chat_type", chatType)
            }
        }
        // The try covers only the logging, so the global setting is stored even if logging throws.
        try {
            EventLogger.logEventForAccount(
                eventCode = "translate_switch_change",
                params = params,
                account = account
            )
        } catch (e: Exception) {
            // Only the exception's class name is logged, not its message.
            TLog.e("translate_switch_change", "report_failed=${e.javaClass.simpleName}")
        }
        // Only the global scope is persisted; chat-scope changes are only reported.
        if (scope == "global") {
            NetworkProbeManager.instance.getStoreAlias().setAutoTranslateEnabled(enabled)
        }
    }
}
