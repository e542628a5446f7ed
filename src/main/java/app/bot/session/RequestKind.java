/*
 * Package-private request kinds: starting the handshake or sending a search query.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum RequestKind {

    START_HANDSHAKE,

    SEARCH_QUERY;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
