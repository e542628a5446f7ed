/*
 * Where a preset comes from: recommended, custom or built in.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PresetSource {

    RECOMMENDED,

    CUSTOM,

    BUILT_IN;

    private static final EnumEntries labelLookup = EnumEntriesKt.enumEntries(values());
}
