package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Checks language entries against the target string fixed at construction.
 */
public final class LanguageMatchPredicate implements Predicate {
    public final String target;

    public LanguageMatchPredicate(String target) {
        this.target = target;
    }

    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    /**
     * The argument is cast to String, so any other type throws ClassCastException.
     */
    @Override
    public final boolean test(Object object) {
        return LanguageSelectActivity.matchesLanguage(target, (String) object);
    }
}
