package org.telegram.ui.Components;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLObject;

/**
 * Keeps messages that DeleteMessagesBottomSheet.filterMessageByObject accepts for the captured
 * TLObject; and, negate and or come from Predicate$_CC.
 */
public final class DeleteMessageObjectPredicate implements Predicate {
    public final TLObject object;

    public DeleteMessageObjectPredicate(TLObject tLObject) {
        this.object = tLObject;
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
        // Each element is cast to MessageObject; any other type throws ClassCastException.
        return DeleteMessagesBottomSheet.filterMessageByObject(this.object, (MessageObject) obj);
    }
}
