/*
 * Identifies one voice message by account, dialog id and message id as an immutable value for use
 * as a hash key. Two keys are equal exactly when all three fields match, and the hash mixes the
 * same three fields.
 */
package app.translation.result;

/**
 * Unique key for a voice message
 */
public final class VoiceMessageKey {

    public final int account;
    public final long dialogId;
    public final int messageId;

    public VoiceMessageKey(int account, long dialogId, int messageId) {
        this.account = account;
        this.dialogId = dialogId;
        this.messageId = messageId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VoiceMessageKey)) {
            return false;
        }
        VoiceMessageKey that = (VoiceMessageKey) other;
        if (account != that.account) {
            return false;
        }
        if (dialogId != that.dialogId) {
            return false;
        }
        return messageId == that.messageId;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 between fields and lets int overflow wrap. For example, account 1,
        // dialogId 5 and messageId 7 give Long.hashCode(5) = 5, then (1*31+5)*31+7 = 1123.
        return (account * 31 + Long.hashCode(dialogId)) * 31 + messageId;
    }

    @Override
    public String toString() {
        return "TelegramVoiceMessageKey(account=" + account + ", dialogId=" + dialogId + ", messageId=" + messageId + ")";
    }
}
