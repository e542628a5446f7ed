/*
 * Turns DeleteMessagesBottomSheet.filterMessageByObject into a Predicate bound to one TLObject, so
 * a message collection can be filtered against that object. Unlike the sheet-based predicates, it
 * holds no sheet instance.
 */
package org.telegram.ui.Components;


import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLObject;

public final class DeleteMessageObjectPredicate implements Predicate {
    public final TLObject object;

    public DeleteMessageObjectPredicate(TLObject object) {
        this.object = object;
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
        // Inputs that are not MessageObject fail the cast and throw ClassCastException.
        return DeleteMessagesBottomSheet.filterMessageByObject(this.object, (MessageObject) message);
    }
}
