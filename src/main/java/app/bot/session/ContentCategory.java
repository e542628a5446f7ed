/*
 * Six content categories; ClassificationMapper maps each classifier label onto the same-named
 * constant here.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentCategory {

    SAFE,

    ADS,

    POLITICS,

    CHILD,

    NSFW,

    VIOLENCE;

    private static final EnumEntries<ContentCategory> labelLookup = EnumEntriesKt.enumEntries(values());
}
