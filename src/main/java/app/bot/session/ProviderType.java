/*
 * Two provider kinds: a bot, or a fallback.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProviderType {

    BOT,

    FALLBACK;

    private static final EnumEntries<ProviderType> labelLookup = EnumEntriesKt.enumEntries(values());
}
