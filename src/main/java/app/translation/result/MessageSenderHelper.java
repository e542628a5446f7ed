/*
 * Both lookups return a message's sender id boxed, with an id of 0 mapped to null; getSenderKey
 * simply delegates to findSenderId.
 */
package app.translation.result;

import org.telegram.messenger.MessageObject;

public abstract class MessageSenderHelper {

    /**
     * Get the sender key of the message.
     *
     * @param messageObject the message object
     * @return the sender key, or null if the sender id is 0
     */
    public static Long getSenderKey(MessageObject messageObject) {
        return findSenderId(messageObject);
    }

    /**
     * Find the sender id of the message object
     *
     * @return the sender id, or null if it is 0
     */
    public static Long findSenderId(MessageObject message) {
        Long senderKey = message.getSenderId();
        // Zero counts as no sender, so callers must check for null. Every other id, negative ones
        // included, is returned as is.
        if (senderKey != 0) {
            return senderKey;
        }
        return null;
    }
}
