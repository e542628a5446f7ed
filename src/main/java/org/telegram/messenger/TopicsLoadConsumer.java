/*
 * Adapts a loaded topics result into a TopicsController callback, binding the controller, dialog
 * id, topic id and a Runnable ahead of time. accept() casts its argument to ArrayList and passes
 * it with the bound values to the static TopicsController.onTopicsLoaded.
 */
package org.telegram.messenger;


import java.util.ArrayList;
import java.util.function.Consumer;

public final class TopicsLoadConsumer implements Consumer {
    public final TopicsController controller;
    public final long dialogId;
    public final long topicId;
    public final Runnable callback;

    public TopicsLoadConsumer(TopicsController controller, long dialogId, long topicId, Runnable callback) {
        this.controller = controller;
        this.dialogId = dialogId;
        this.topicId = topicId;
        this.callback = callback;
    }

    @Override
    public final void accept(Object o) {
        // Any non-list argument throws ClassCastException here; null passes the cast and reaches
        // onTopicsLoaded as null.
        TopicsController.onTopicsLoaded(controller, dialogId, topicId, callback, (ArrayList) o);
    }

    /**
     * Only delegates to the interface default, so chaining behaves as for any Consumer.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
