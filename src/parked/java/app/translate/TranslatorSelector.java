/*
 * Keeps usable message, sender-name and correction translators selected on the translation
 * controller and reports which selections changed as a bit mask. With no translator config, it
 * clears the message and sender-name selections. Otherwise it replaces any selection that is unset
 * or out of quota, choosing from the config's lists. A translator counts as usable when
 * getTranslateRemains for it is null or positive.
 */
package app.translate;

import com.lanmerex.config.AppConfig;
import com.lanmerex.config.UserConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.language.TranslationController;

import java.util.List;

public abstract class TranslatorSelector {

    public static final int SENDER_NAME_TRANSLATOR_MASK = 2;

    public static int getTranslatorFlags() {
        return computeTranslatorMask(true, true);
    }

    // Bit 1: message translator changed, bit 2: sender translator changed, 3: correction translator changed
    public static int computeTranslatorMask(boolean deductFlags, boolean deductTranslator) {
        // deductTranslator governs the message translator and deductFlags the sender-name one. The
        // correction translator is checked on every call that has a config and is left alone
        // without one.
        AppConfig.TranslatorConf translatorConfig = AppConfig.DEFAULT.getInstance().getTranslatorConfig();
        if (translatorConfig == null) {
            TranslationController controller = TranslationController.getDefaultInstance();
            int mask = 0;
            if (deductTranslator) {
                // A bit is set only when the controller's setter returns true.
                if (controller.setTranslatorId(null)) {
                    mask |= 1;
                }
            }
            if (deductFlags) {
                if (controller.setPreTranslatorId(null)) {
                    mask |= SENDER_NAME_TRANSLATOR_MASK;
                }
            }
            return mask;
        }
        Integer currentTranslatorId = TranslationController.getDefaultInstance().getTranslatorId();
        int mask = 0;
        // The current id is checked with flags 0, while the candidates below are checked with 1
        // for self translators and 0 otherwise.
        if (deductTranslator && (currentTranslatorId == null || !isTranslatorEnabled(currentTranslatorId, 0))) {
            List<SupportTranslator> messageTranslators = translatorConfig.getMessageTranslators();
            Integer selectedId = pickEnabledTranslator(messageTranslators);
            if (TranslationController.getDefaultInstance().setTranslatorId(selectedId)) {
                mask |= 1;
            }
        }
        Integer preTranslatorId = TranslationController.getDefaultInstance().getPreTranslatorId();
        if (deductFlags && (preTranslatorId == null || !isTranslatorEnabled(preTranslatorId, 0))) {
            List<SupportTranslator> senderTranslators = translatorConfig.getSenderTranslators();
            Integer selectedId = pickEnabledTranslator(senderTranslators);
            if (TranslationController.getDefaultInstance().setPreTranslatorId(selectedId)) {
                mask |= SENDER_NAME_TRANSLATOR_MASK;
            }
        }
        Integer aiTranslatorId = TranslationController.getDefaultInstance().getAiTranslatorId();
        if (aiTranslatorId == null || !isTranslatorEnabled(aiTranslatorId, 0)) {
            List<SupportTranslator> correctTranslators = translatorConfig.getCorrectTranslators();
            Integer selectedId = pickPreferredTranslator(correctTranslators);
            if (TranslationController.getDefaultInstance().setAiTranslatorId(selectedId)) {
                // ORs in 3, which is bits 1 and 2 together, the same bits the message and
                // sender-name branches set.
                mask |= 3;
            }
        }
        return mask;
    }

    // Prefers the first AI translator, otherwise the first one listed
    private static Integer pickPreferredTranslator(List<SupportTranslator> translators) {
        // Does not check quota. Example: [non-AI 4, AI 7] gives 7, [non-AI 4, non-AI 5] gives 4,
        // and an empty or null list gives null.
        if (translators == null) {
            return null;
        }
        Integer aiId = null;
        Integer first = null;
        for (SupportTranslator item : translators) {
            if (item.isAi()) {
                aiId = item.getId();
                break;
            }
            if (first == null) {
                first = item.getId();
            }
        }
        if (aiId != null) {
            return aiId;
        }
        return first;
    }

    /**
     * Makes the same choice as pickPreferredTranslator, but only among translators with quota
     * left. If none qualify it returns null, which the caller passes on to the setter.
     */
    private static Integer pickEnabledTranslator(List<SupportTranslator> translators) {
        if (translators == null) {
            return null;
        }
        UserConfig userConfig = UserConfig.Companion.getInstance();
        Integer aiId = null;
        Integer first = null;
        for (SupportTranslator item : translators) {
            if (isEnabledInConfig(userConfig, item.getId(), item.isSelf() ? 1 : 0)) {
                if (item.isAi()) {
                    aiId = item.getId();
                    break;
                }
                if (first == null) {
                    first = item.getId();
                }
            }
        }
        if (aiId != null) {
            return aiId;
        }
        return first;
    }

    public static boolean isTranslatorEnabled(java.lang.Integer translatorId, java.lang.Integer flags) {
        UserConfig userConfig = UserConfig.Companion.getInstance();
        return isEnabledInConfig(userConfig, translatorId, flags);
    }

    private static boolean isEnabledInConfig(UserConfig userConfig, java.lang.Integer translatorId, java.lang.Integer flags) {
        // A null remaining count is treated as unlimited; zero or below means disabled.
        Integer remains = userConfig.getTranslateRemains(translatorId, flags);
        return remains == null || remains > 0;
    }
}
