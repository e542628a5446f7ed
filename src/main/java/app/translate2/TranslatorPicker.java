/*
 * Keeps the translators selected in TranslationManager in line with the AppConfig translator lists
 * and the quotas in com.lanmerex.config.UserConfig. computeFlags checks the message translator, the
 * sender pre-translator and the correction translator in turn. It replaces any that is unset or
 * out of quota using the pick helpers. It then returns a bitmask of the selections that changed.
 */
package app.translate2;

import com.lanmerex.config.AppConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.language.TranslationManager;

import java.util.List;

import app.translate3.SenderTranslatorSelector;

import org.telegram.messenger.UserConfig;

public abstract class TranslatorPicker {
    /**
     * These are the bits of the mask returned by computeFlags, so 3 means both the message
     * translator and the pre-translator selections changed.
     */
    private static final int FLAG_TRANSLATOR = 1;
    private static final int FLAG_PRE_TRANSLATOR = 2;

    public static int defaultFlags() {
        return computeFlags(true, true);
    }

    /**
     * Each include flag only gates checking its own slot, while the correction translator is
     * always checked when config exists; if only the message translator is reset the result is 1.
     */
    public static int computeFlags(boolean includePreTranslator, boolean includeTranslator) {
        int changedMask = 0;
        AppConfig.TranslatorConf translatorConf = AppConfig.Companion.getInstance().getTranslatorConf();
        // With no config, every requested selection is cleared to null and the correction
        // translator is left alone.
        if (translatorConf == null) {
            TranslationManager manager = TranslationManager.getInstance();
            if (includeTranslator && manager.setTranslatorId(null)) {
                changedMask |= FLAG_TRANSLATOR;
            }
            // A valid sender override for the current account keeps the pre-translator untouched,
            // both here and below.
            if (includePreTranslator && !SenderTranslatorSelector.isOverrideValid(UserConfig.selectedAccount)) {
                if (manager.setPreTranslatorId(null)) {
                    changedMask |= FLAG_PRE_TRANSLATOR;
                }
            }
            return changedMask;
        }
        // Current selections are checked with userType 0, whereas the pick helpers pass 1 for self
        // translators.
        Integer override = TranslationManager.getInstance().getTranslatorId();
        if (includeTranslator && (override == null || !isAllowed(override, 0))) {
            Integer picked = pickAllowedTranslator(translatorConf.getMessageTranslators());
            boolean translatorChanged = TranslationManager.getInstance().setTranslatorId(picked);
            if (translatorChanged) {
                changedMask |= FLAG_TRANSLATOR;
            }
        }
        Integer preOverride = TranslationManager.getInstance().getPreTranslatorId();
        if (includePreTranslator && !SenderTranslatorSelector.isOverrideValid(UserConfig.selectedAccount)) {
            if (preOverride == null || !isAllowed(preOverride, 0)) {
                Integer picked = pickAllowedTranslator(translatorConf.getSenderTranslators());
                boolean preChanged = TranslationManager.getInstance().setPreTranslatorId(picked);
                if (preChanged) {
                    changedMask |= FLAG_PRE_TRANSLATOR;
                }
            }
        }
        Integer correctOverride = TranslationManager.getInstance().getAiTranslatorId();
        if (correctOverride == null || !isAllowed(correctOverride, 0)) {
            Integer picked = pickFirstTranslator(translatorConf.getCorrectTranslators());
            // The early return drops changedMask, but the returned value already contains both
            // bits.
            boolean correctChanged = TranslationManager.getInstance().setAiTranslatorId(picked);
            if (correctChanged) {
                // a changed correction translator reports both flags
                return FLAG_TRANSLATOR | FLAG_PRE_TRANSLATOR;
            }
        }
        return changedMask;
    }

    /**
     * Prefers the first AI translator in list order, else the first entry, with no quota check;
     * for example, ids [3 plain, 7 AI, 9 AI] give 7, [3, 5 plain] give 3, and an empty or null
     * list gives null.
     */
    public static Integer pickFirstTranslator(List<SupportTranslator> translators) {
        if (translators == null) {
            return null;
        }
        Integer firstId = null;
        Integer aiId = null;
        for (SupportTranslator translator : translators) {
            if (translator.isAi()) {
                aiId = translator.getId();
                break;
            }
            if (firstId == null) {
                firstId = translator.getId();
            }
        }
        return aiId != null ? aiId : firstId;
    }

    /**
     * Uses the same preference as pickFirstTranslator but skips translators with no quota left; if
     * all are skipped it returns null, and computeFlags stores that as the selection.
     */
    public static Integer pickAllowedTranslator(List<SupportTranslator> translators) {
        if (translators == null) {
            return null;
        }
        com.lanmerex.config.UserConfig userConfig = com.lanmerex.config.UserConfig.Companion.getInstance();
        Integer firstId = null;
        Integer aiId = null;
        for (SupportTranslator translator : translators) {
            if (!isAllowedByConfig(userConfig, translator.getId(), translator.isSelf() ? 1 : 0)) {
                continue;
            }
            if (translator.isAi()) {
                aiId = translator.getId();
                break;
            }
            if (firstId == null) {
                firstId = translator.getId();
            }
        }
        return aiId != null ? aiId : firstId;
    }

    public static boolean isAllowed(Integer translatorId, Integer userType) {
        com.lanmerex.config.UserConfig userConfig = com.lanmerex.config.UserConfig.Companion.getInstance();
        return isAllowedByConfig(userConfig, translatorId, userType);
    }

    /**
     * A null count means no quota is recorded for this id and type, so the translator is allowed;
     * otherwise at least one use must remain, so 0 gives false and 2 gives true.
     */
    public static boolean isAllowedByConfig(com.lanmerex.config.UserConfig userConfig, Integer translatorId, Integer userType) {
        Integer translateCount = userConfig.getTranslateCount(translatorId, userType);
        if (translateCount == null) {
            return true;
        }
        return translateCount > 0;
    }
}
