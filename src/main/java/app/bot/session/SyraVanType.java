/*
 * Two kinds: a Telegram bot, or a fallback.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyraVanType {

    TELEGRAM_BOT,

    FALLBACK;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
