/*
 * Value key for a message: equality and hash cover dialogId, messageId and type. The fields are
 * public and mutable, so changing one while the key sits in a hash map hides that entry.
 */
package app.translate2;

import java.util.Objects;

public class MessageKey {
	public long dialogId;
	public int messageId;
	public int type;

	public MessageKey(long dialogId, int messageId, int type) {
		this.dialogId = dialogId;
		this.messageId = messageId;
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MessageKey)) {
			return false;
		}
		MessageKey other = (MessageKey) obj;
		return dialogId == other.dialogId && messageId == other.messageId && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(dialogId, messageId, type);
	}

	@Override
	public String toString() {
		return "[" + dialogId + "," + messageId + "," + type + "]";
	}
}
