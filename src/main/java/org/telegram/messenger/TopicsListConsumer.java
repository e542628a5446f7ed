/*
 * Adapts a raw Consumer to TopicsController.loadTopics. It binds a controller, chat id, refresh
 * flag and count, and appends the consumed value as the last argument.
 */
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class TopicsListConsumer implements Consumer {
    public final TopicsController topicsController;
    public final long chatId;
    public final boolean forceRefresh;
    public final int count;

    public TopicsListConsumer(TopicsController topicsController, long chatId, boolean forceRefresh, int count) {
        this.topicsController = topicsController;
        this.chatId = chatId;
        this.forceRefresh = forceRefresh;
        this.count = count;
    }

    @Override
    public void accept(Object value) {
        // The cast fails with ClassCastException for input that is not an ArrayList; null is
        // passed on.
        TopicsController.loadTopics(topicsController, chatId, forceRefresh, count, (ArrayList) value);
    }
}
