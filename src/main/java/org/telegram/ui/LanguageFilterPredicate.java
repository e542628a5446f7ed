/*
 * Filters strings by a language captured at construction, sending each match check to
 * LanguageSelectActivity.isLanguageMatch. The and, or and negate methods use desugared default
 * helpers.
 */
package org.telegram.ui;


import java.util.function.Predicate;

public final class LanguageFilterPredicate implements Predicate {
    public final String language;

    public LanguageFilterPredicate(String language) {
        this.language = language;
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
    public final boolean test(Object code) {
        // The argument is cast to String, so a non-String element throws ClassCastException.
        return LanguageSelectActivity.isLanguageMatch(this.language, (String) code);
    }
}
