/*
 * Enumerates three sync modes and keeps all of them in a private EnumValueList.
 */
package app.delta;

import app.util.EnumValueList;

import app.util.EnumValueLists;

public enum SyncMode {
    SNAPSHOT, DELTA, ALREADY_APPLIED;

    private static final EnumValueList<SyncMode> allModes = EnumValueLists.of(values());
}
