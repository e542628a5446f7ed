/*
 * Listener for search candidates with their selected ids, and for per-query message events
 * (message, click, show, select), plus dismissal and an integer error code.
 */
package app.bot.session;

import java.util.List;
import java.util.Set;

import org.telegram.messenger.MessageObject;

public interface ResultListener {

    void onResults(List candidates, Set selectedIds);

    void onMessage(String query, MessageObject message);

    void onClick(String query, MessageObject message);

    void onShow(String query, MessageObject message);

    void onDismiss(String query);

    void onSelect(String query, MessageObject message);

    void onError(String query, int code);
}
