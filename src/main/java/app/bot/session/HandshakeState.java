/*
 * Package-private handshake steps: awaiting the request message, awaiting the reply message, then
 * reply bound.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum HandshakeState {

    AWAITING_REQUEST_MESSAGE,

    AWAITING_REPLY_MESSAGE,

    REPLY_BOUND;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
