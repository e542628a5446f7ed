/*
 * Turns one Telegram message into a SearchReplyParseResult; the message must not be null.
 */
package app.search2;

import org.jetbrains.annotations.NotNull;
import org.telegram.messenger.MessageObject;

public interface MessageClassifierFactory {
    SearchReplyParseResult createClassifier(@NotNull MessageObject message);
}
