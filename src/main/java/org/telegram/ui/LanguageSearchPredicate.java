/*
 * Tests Strings against one fixed language through
 * RestrictedLanguagesSelectActivity.matchesLanguage. The and, or and negate methods are left to
 * the shared Predicate helpers.
 */
package org.telegram.ui;


import java.util.function.Predicate;

public final class LanguageSearchPredicate implements Predicate {
    public final String language;

    public LanguageSearchPredicate(String language) {
        this.language = language;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object code) {
        // The cast is unchecked, so an element that is not a String throws ClassCastException.
        return RestrictedLanguagesSelectActivity.matchesLanguage(this.language, (String) code);
    }
}
