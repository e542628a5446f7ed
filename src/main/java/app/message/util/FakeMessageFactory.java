/*
 * Creates and recognises placeholder messages. createPlaceholderMessage wraps an empty TL_message
 * with id 0 and the given date in a MessageObject, then stamps both type and contentType with a
 * private marker value. isPlaceholderMessage checks for that marker.
 */
package app.message.util;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

/**
 * 占位消息工厂
 * - 方法/createPlaceholderMessage
 * - 方法/isPlaceholderMessage
 */
public final class FakeMessageFactory {
    private static final int TYPE_PLACEHOLDER = 100001;
    public static final FakeMessageFactory INSTANCE = new FakeMessageFactory();

    /** 创建占位消息。 */
    public static final MessageObject createPlaceholderMessage(int currentAccount, int date) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = 0;
        message.message = "";
        message.date = date;
        MessageObject messageObject = new MessageObject(currentAccount, message, false, false);
        // Both fields are set because the check requires both to match. A message that carries the
        // marker in only one field is not treated as a placeholder.
        messageObject.type = TYPE_PLACEHOLDER;
        messageObject.contentType = TYPE_PLACEHOLDER;
        return messageObject;
    }

    /** 判断是否为占位消息。 */
    public static final boolean isPlaceholderMessage(MessageObject message) {
        // A null message returns false instead of throwing.
        return message != null && message.type == TYPE_PLACEHOLDER && message.contentType == TYPE_PLACEHOLDER;
    }
}
