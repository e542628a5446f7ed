/*
 * Search lifecycle states: idle, searching, result ready, timeout, failed and closed.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SearchState {

    IDLE,

    SEARCHING,

    RESULT_READY,

    TIMEOUT,

    FAILED,

    CLOSED;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
