/*
 * Tests Strings against one fixed language through
 * RestrictedLanguagesSelectActivity.matchesLanguage. The and, or and negate methods are left to
 * the shared Predicate helpers.
 */
package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final class LanguageSearchPredicate implements Predicate {
    public final String language;

    public LanguageSearchPredicate(String str) {
        this.language = str;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast is unchecked, so an element that is not a String throws ClassCastException.
        return RestrictedLanguagesSelectActivity.matchesLanguage(this.language, (String) obj);
    }
}
