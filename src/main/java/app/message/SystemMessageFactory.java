/*
 * Builds in-memory MessageObjects marked as system messages by setting both type and contentType
 * to one private constant, and recognises them by checking both fields again. The two public
 * methods share only that constant.
 */
package app.message;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

public final class SystemMessageFactory {

    /**
     * Both type and contentType must equal this value for isSystemMessage to return true.
     */
    private static final int SYSTEM_MESSAGE_TYPE = 100001;

    public static final SystemMessageFactory INSTANCE = new SystemMessageFactory();

    private SystemMessageFactory() {
    }

    /**
     * 系统消息构建规则：
     * 1. 不依赖数据库读写，只在内存构造虚拟 MessageObject；
     * 2. 不设置 dialog_id / peer_id；
     * 3. type/contentType 均为系统消息类型。
     *
     * @param currentAccount 当前多开账号下标
     * @param date           展示时间（秒级时间戳）
     */
    public static final MessageObject createSystemMessage(int currentAccount, int date) {
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = 0;
        message.message = "";
        message.date = date;

        MessageObject messageObject = new MessageObject(currentAccount, message, false, false);
        messageObject.type = SYSTEM_MESSAGE_TYPE;
        messageObject.contentType = SYSTEM_MESSAGE_TYPE;
        return messageObject;
    }

    public static final boolean isSystemMessage(MessageObject messageObject) {
        // A null message returns false, and so does a message with only one of the two fields set
        // to the constant.
        return messageObject != null && messageObject.type == SYSTEM_MESSAGE_TYPE && messageObject.contentType == SYSTEM_MESSAGE_TYPE;
    }
}
