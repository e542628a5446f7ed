/*
 * Four peer kinds: user, bot, group or channel, kept in declaration order.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PeerType {

    USER,

    BOT,

    GROUP,

    CHANNEL;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
