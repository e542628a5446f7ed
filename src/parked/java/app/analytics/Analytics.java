/*
 * Builds analytics field maps for language, voice-to-text results, message type and target action.
 * Each report method creates a fresh map per call, so no state is shared between calls, and
 * getCurrentUserLanguage supplies the language value wherever one is included.
 */
package app.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.ids.LocaleProvider;

import app.voicerecord.ui.VoiceConvertError;
import app.voicerecord.ui.VoiceConvertResult;

/**
 * 用户行为统计事件
 */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    /**
     * fields: language
     */
    public final void reportLanguageEvent() {
        Map<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("language", getCurrentUserLanguage());
    }

    /**
     * 语音转文字结果
     * fields: convert_result, language
     */
    public final void reportConvertResult(VoiceConvertResult result) {
        Map<String, Object> eventMap = new LinkedHashMap<>();
        VoiceConvertError error = result != null ? result.getError() : null;
        // A DURATION_TOO_LONG error gives 200203, any other error gives 200202, and no error or a
        // null result gives 200201.
        int convertResult = error == VoiceConvertError.DURATION_TOO_LONG ? 200203 : error != null ? 200202 : 200201;
        eventMap.put("language", getCurrentUserLanguage());
        eventMap.put("convert_result", convertResult);
    }

    /**
     * fields: message_type, language
     */
    public final void reportMessageType(boolean isLong) {
        Map<String, Object> eventMap = new LinkedHashMap<>();
        // A long message gives 200301; otherwise the value is 200302.
        int messageType = isLong ? 200301 : 200302;
        eventMap.put("language", getCurrentUserLanguage());
        eventMap.put("message_type", messageType);
    }

    /**
     * fields: target_action
     */
    public final void reportTargetAction(boolean hasTarget) {
        Map<String, Object> eventMap = new HashMap<>();
        // A true flag gives 200102, false gives 200101; with a single key the unordered HashMap
        // makes no difference.
        eventMap.put("target_action", hasTarget ? 200102 : 200101);
    }

    /**
     * 当前用户语言包
     * fields: language
     */
    public final void reportLanguage() {
        Map<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("language", getCurrentUserLanguage());
    }

    private String getCurrentUserLanguage() {
        Locale locale = LocaleProvider.INSTANCE.getSettings().getLocale();
        String language = locale != null ? locale.getLanguage() : null;
        // A null locale or null language yields an empty string, so the language value put into
        // any map is never null.
        return language != null ? language : "";
    }
}
