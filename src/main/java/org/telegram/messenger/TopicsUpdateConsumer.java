/*
 * Binds a controller, dialog id, refresh flag and limit so an incoming topics list can be handed
 * to TopicsController later. accept() casts the value to ArrayList and calls the static
 * TopicsController.onTopicsUpdated with the bound values.
 */
package org.telegram.messenger;


import java.util.ArrayList;
import java.util.function.Consumer;

public final class TopicsUpdateConsumer implements Consumer {
    public final TopicsController controller;
    public final long dialogId;
    public final boolean refresh;
    public final int limit;

    public TopicsUpdateConsumer(TopicsController controller, long dialogId, boolean refresh, int limit) {
        this.controller = controller;
        this.dialogId = dialogId;
        this.refresh = refresh;
        this.limit = limit;
    }

    @Override
    public final void accept(Object o) {
        // A non-ArrayList argument throws ClassCastException; null passes through and is forwarded
        // as null.
        ArrayList arrayList = (ArrayList) o;
        TopicsController.onTopicsUpdated(controller, dialogId, refresh, limit, arrayList);
    }

    /**
     * Delegates to the default andThen, adding no behavior of its own.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
