/*
 * Four result constants for an add attempt; the entries list below is built once from values(), so
 * it follows declaration order.
 */
package app.cyvovan;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AddStatus {
    ADDED,
    RESTORED,
    DUPLICATE_ACTIVE,
    LIMIT_REACHED;

    // Cached entries of this enum
    private static final EnumEntries<AddStatus> resultMapper = EnumEntriesKt.enumEntries(values());
}
