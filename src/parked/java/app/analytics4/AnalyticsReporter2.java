/*
 * Builds analytics parameter maps for voice-to-text events: the target action, the conversion
 * result, the message type, and the language alone. Each method fills a fresh map with integer
 * codes chosen from the private constants. Every method except the target-action one also adds the
 * language of the locale taken from the BotAdminSdk provider. Since each call builds its own map,
 * calls share no state.
 */
package app.analytics4;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.botadmin.sdk.BotAdminSdk;

import app.voice.state.SendErrorCode;
import app.voice.state.VoiceRecognitionResult;

public final class AnalyticsReporter2 {
    /**
     * Codes stored under target_action: action2 (200102) when isVoice2Text is true, and action1
     * (200101) otherwise.
     */
    private static final int action1 = 200101;
    private static final int action2 = 200102;

    /**
     * Codes stored under convert_result, chosen in reportConvert from the result's error code.
     */
    private static final int result1 = 200201;
    private static final int result2 = 200202;
    private static final int result3 = 200203;

    private static final int type1 = 200301;
    private static final int type2 = 200302;

    public static final AnalyticsReporter2 INSTANCE = new AnalyticsReporter2();

    public final void reportTargetAction(boolean isVoice2Text) {
        Map<String, Object> map = new HashMap<>();
        map.put("target_action", isVoice2Text ? action2 : action1);
    }

    public final void reportConvert(VoiceRecognitionResult result) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null result is treated like a result with no error code, so it maps to result1
        // (200201).
        SendErrorCode errorCode = result != null ? result.getErrorMsg() : null;
        int convertResult = result3;
        // DURATION_TOO_LONG is checked before the general non-null case, so it gets result3
        // (200203) rather than result2. Any other error code gives result2 (200202).
        if (errorCode == SendErrorCode.DURATION_TOO_LONG) {
            convertResult = result3;
        } else if (errorCode != null) {
            convertResult = result2;
        } else {
            convertResult = result1;
        }
        // A null locale, or a null language from it, falls back to the empty string, so the
        // language key is always present.
        Locale locale = BotAdminSdk.INSTANCE.getProvider().getLocale();
        String fallback = "";
        String language = locale != null ? locale.getLanguage() : null;
        if (language == null) {
            language = fallback;
        }
        map.put("language", language);
        map.put("convert_result", convertResult);
    }

    public final void reportMessageType(boolean isSplit) {
        Map<String, Object> map = new LinkedHashMap<>();
        // If isSplit is true the code is type1 (200301); if false it is type2 (200302).
        int messageType = isSplit ? type1 : type2;
        Locale locale = BotAdminSdk.INSTANCE.getProvider().getLocale();
        String fallback = "";
        String language = locale != null ? locale.getLanguage() : null;
        if (language == null) {
            language = fallback;
        }
        map.put("language", language);
        map.put("message_type", messageType);
    }

    /**
     * reportLocale and reportLocaleOnly build identical maps that hold only the language key.
     */
    public final void reportLocale() {
        Map<String, Object> map = new LinkedHashMap<>();
        Locale locale = BotAdminSdk.INSTANCE.getProvider().getLocale();
        String fallback = "";
        String language = locale != null ? locale.getLanguage() : null;
        if (language == null) {
            language = fallback;
        }
        map.put("language", language);
    }

    public final void reportLocaleOnly() {
        Map<String, Object> map = new LinkedHashMap<>();
        Locale locale = BotAdminSdk.INSTANCE.getProvider().getLocale();
        String fallback = "";
        String language = locale != null ? locale.getLanguage() : null;
        if (language == null) {
            language = fallback;
        }
        map.put("language", language);
    }
}
