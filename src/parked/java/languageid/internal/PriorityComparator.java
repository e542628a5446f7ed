/*
 * Comparator for LanguageIdFactory objects; elements of any other type fail the casts.
 */
package languageid.internal;

import java.util.Comparator;

/**
 * Orders factories by descending priority.
 */
public final class PriorityComparator implements Comparator {
    public static final PriorityComparator INSTANCE = new PriorityComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        LanguageIdFactory creator1 = (LanguageIdFactory) o1;
        LanguageIdFactory creator2 = (LanguageIdFactory) o2;
        // Subtracting the first from the second puts high before low: for priorities 100 and 50 it
        // gives 50 - 100 = -50, so 100 comes first.
        return creator2.getPriority() - creator1.getPriority();
    }
}
