/*
 * Package-private error classes: an invalid username, a flood wait, or anything else.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum ErrorKind {

    USERNAME_INVALID,

    FLOOD_WAIT,

    OTHER;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
