/*
 * Receives per-chat events for single messages (flagged, hidden, reported or ignored), plus batch
 * flags over result items, channel-wide flags and count updates.
 */
package app.search2;

import java.util.List;
import java.util.Set;

import org.telegram.messenger.MessageObject;

public interface ReportListener {
    void onMessageFlagged(String chatId, MessageObject message);

    void onBatchFlagged(List<UnifiedSearchResultItem> items, Set<String> set);

    void onMessageHidden(String chatId, MessageObject message);

    void onChannelFlagged(String chatId);

    void onMessageReported(String chatId, MessageObject message);

    void onMessageIgnored(String chatId, MessageObject message);

    void onCountUpdated(String chatId, int value);
}
