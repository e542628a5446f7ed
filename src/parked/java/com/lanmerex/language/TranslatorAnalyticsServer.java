/*
 * Repairs the translator ids that TranslateServer holds for messages (normal) and for sending
 * (pre). With no translator config, the requested ids are cleared to null. Otherwise an id that is
 * null or has no remaining count is replaced by a pick from the config's matching list. The result
 * is a bitmask of which setters reported a change, and usability comes from the remaining count in
 * UserConfig.
 */
package com.lanmerex.language;

import androidx.annotation.Nullable;

import com.lanmerex.config.AppConfig;
import com.lanmerex.config.UserConfig;
import com.lanmerex.config.data.SupportTranslator;

import java.util.List;

public class TranslatorAnalyticsServer {

    /**
     * Analytics for valid translator
     * @return bit 1 if the message translator was changed, bit 2 if the sender translator was changed
     */
    public static int AnalyticsTranslator() {
        return AnalyticsTranslator(true,true);
    }
    /**
     * Analytics for valid translator
     * @return bit 1 if the message translator was changed, bit 2 if the sender translator was changed
     */
    public static int AnalyticsTranslator(boolean pre, boolean normal) {
        AppConfig.TranslatorConf conf = AppConfig.Companion.getInstance().getTranslatorConf();
        // Each bit is set only when the setter returns true; clearing both ids when both change
        // returns 3.
        if (conf == null) {
            TranslateServer server = TranslateServer.getInstance();
            int cIds = 0;
            if (normal) {
                boolean result = server.setTranslatorId(null);
                if (result) {
                    cIds |= 1;
                }
            }
            if (pre) {
                boolean result = server.setPreTranslatorId(null);
                if (result) {
                    cIds |= 1 << 1;
                }
            }
            return cIds;
        }

        @Nullable Integer id = TranslateServer.getInstance().getTranslatorId();
        int cIds = 0;
        // A current id that is still usable is kept, even if it does not appear in the config's
        // list.
        if (normal && (id == null || !translatorUsable(id))) {
            @Nullable Integer translatorId = selectUsableTranslator(conf.getMessageTranslators());
            boolean result = TranslateServer.getInstance().setTranslatorId(translatorId);
            if (result) {
                cIds |= 1;
            }
        }

        // The pre id is read separately, so the message translator check above does not affect it.
        id = TranslateServer.getInstance().getPreTranslatorId();
        if (pre && (id == null || !translatorUsable(id))) {
            @Nullable Integer translatorId = selectUsableTranslator(conf.getSenderTranslators());
            boolean result = TranslateServer.getInstance().setPreTranslatorId(translatorId);
            if (result) {
                cIds |= 1 << 1;
            }
        }
        return cIds;
    }

    public static boolean translatorUsable(@Nullable Integer id) {
        UserConfig config = UserConfig.Companion.getInstance();
        return translatorUsable(config, id);
    }

    private static boolean translatorUsable(UserConfig config,@Nullable Integer id) {
        Integer count = config.getTranslateRemainsCount(id);
        if (count != null) {
            // Example: a remaining count of 0 makes the translator unusable, and 1 makes it
            // usable.
            return count > 0;
        } else {
            // unknown remaining count is treated as usable
            return true;
        }
    }
    @Nullable
    private static Integer selectUsableTranslator(List<SupportTranslator> translators) {
        if (translators == null) {
            return null;
        }

        UserConfig config = UserConfig.Companion.getInstance();
        Integer firstNotAIUsableId = null;
        Integer firstAIUsableId = null;
        for (SupportTranslator translator : translators) {
            if (translatorUsable(config, translator.getId())) {
                if (translator.isAi()) {
                    firstAIUsableId = translator.getId();
                    break;
                } else {
                    if (firstNotAIUsableId == null) {
                        firstNotAIUsableId = translator.getId();
                    }
                }
            }
        }
        if (firstAIUsableId != null) {
            return firstAIUsableId;
        }
        return firstNotAIUsableId;
    }

}
