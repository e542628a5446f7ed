/*
 * Two failure causes: a timeout, or a failure during execution.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FailureKind {

    TIMEOUT,

    EXECUTION;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
