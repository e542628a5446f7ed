/*
 * Actions a pager control can trigger; KeywordMatcher.matchesAction tests a label against one of
 * these.
 */
package app.bot.session;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PagerAction {

    PREVIOUS_PAGE,

    NEXT_PAGE,

    LATEST,

    FILTER,

    VALIDATION;

    private static final EnumEntries<PagerAction> labelLookup = EnumEntriesKt.enumEntries(values());
}
