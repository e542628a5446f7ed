/*
 * Raw-typed Predicate that checks each element against a fixed target string through
 * LanguageSelectActivity.matchesLanguage; and, negate and or just defer to the interface defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

public final class LanguageMatchPredicate implements Predicate {
    public final String target;

    public LanguageMatchPredicate(String target) {
        this.target = target;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object object) {
        // The cast throws ClassCastException for any element that is not a String, while a null
        // element is passed on as null.
        return LanguageSelectActivity.matchesLanguage(target, (String) object);
    }
}
