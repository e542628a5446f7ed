package org.telegram.ui.Components;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

/**
 * Filters messages through DeleteMessagesBottomSheet.filterMessage using the captured sheet; only
 * test holds this class's own logic.
 */
public final class DeleteMessageSheetPredicate implements Predicate {
    public final DeleteMessagesBottomSheet sheet;

    public DeleteMessageSheetPredicate(DeleteMessagesBottomSheet deleteMessagesBottomSheet) {
        this.sheet = deleteMessagesBottomSheet;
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

    @Override
    public final boolean test(Object obj) {
        // Non-MessageObject elements throw ClassCastException on this cast.
        return DeleteMessagesBottomSheet.filterMessage(this.sheet, (MessageObject) obj);
    }
}
