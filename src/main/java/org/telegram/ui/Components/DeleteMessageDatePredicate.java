/*
 * Adapts DeleteMessagesBottomSheet.filterMessageByDate into a java.util.function.Predicate so
 * message collections can be filtered with standard APIs. The sheet's current state decides each
 * result. The and, negate and or methods keep the interface defaults.
 */
package org.telegram.ui.Components;


import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

public final class DeleteMessageDatePredicate implements Predicate {
    public final DeleteMessagesBottomSheet sheet;

    public DeleteMessageDatePredicate(DeleteMessagesBottomSheet deleteMessagesBottomSheet) {
        this.sheet = deleteMessagesBottomSheet;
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
    public final boolean test(Object message) {
        // The raw Object is cast to MessageObject, so testing any other type throws
        // ClassCastException.
        return DeleteMessagesBottomSheet.filterMessageByDate(this.sheet, (MessageObject) message);
    }
}
