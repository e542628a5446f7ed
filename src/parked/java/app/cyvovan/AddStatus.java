package app.cyvovan;

import o0OOoOo.OooO00o_2;
import o0OOoOo.OooO0O0_2;

/**
 * Declaration order fixes each constant's ordinal and the order of values().
 */
public enum AddStatus {
    ADDED,
    RESTORED,
    DUPLICATE_ACTIVE,
    LIMIT_REACHED;

    // Cached entries of this enum
    private static final OooO00o_2 resultMapper = OooO0O0_2.OooO00o(values());
}
