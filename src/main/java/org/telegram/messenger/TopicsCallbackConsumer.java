/*
 * Adapts a raw Consumer to TopicsController.loadTopicsCallback. A controller, chat id, topic id
 * and Runnable are bound at construction, and the accepted list goes last.
 */
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class TopicsCallbackConsumer implements Consumer {
    public final TopicsController topicsController;
    public final long chatId;
    public final long topicId;
    public final Runnable onComplete;

    public TopicsCallbackConsumer(TopicsController topicsController, long chatId, long topicId, Runnable onComplete) {
        this.topicsController = topicsController;
        this.chatId = chatId;
        this.topicId = topicId;
        this.onComplete = onComplete;
    }

    @Override
    public void accept(Object value) {
        // Any value that is not an ArrayList throws ClassCastException here; null is cast without
        // error.
        TopicsController.loadTopicsCallback(topicsController, chatId, topicId, onComplete, (ArrayList) value);
    }
}
