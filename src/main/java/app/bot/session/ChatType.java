/*
 * Enumerates four chat kinds; labelLookup keeps all entries in declaration order.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChatType {

    GROUP,

    CHANNEL,

    BOT,

    UNKNOWN;

    private static final EnumEntries<ChatType> labelLookup = EnumEntriesKt.enumEntries(values());
}
