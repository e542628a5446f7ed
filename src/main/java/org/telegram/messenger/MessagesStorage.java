package org.telegram.messenger;

/**
 * The account's local message store. Here only its small callback type, which dialogs use to hand
 * back the button a user chose.
 */
public class MessagesStorage {

    public interface IntCallback {
        void run(int param);
    }

    public interface StringCallback {
        void run(String param);
    }

    public interface BooleanCallback {
        void run(boolean param);
    }

    private static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    private final int currentAccount;
    /** The one thread the account's storage work runs on, in order. */
    private final DispatchQueue storageQueue;

    public MessagesStorage(int instance) {
        currentAccount = instance;
        storageQueue = new DispatchQueue("storageQueue_" + instance);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    /** A dialog, or one forum topic of it (topicId 0 is the dialog itself), as the dialog pickers hand it back. */
    public static class TopicKey {
        public long dialogId;
        public long topicId;

        public static TopicKey of(long dialogId, long topicId) {
            TopicKey key = new TopicKey();
            key.dialogId = dialogId;
            key.topicId = topicId;
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TopicKey)) {
                return false;
            }
            TopicKey other = (TopicKey) o;
            return dialogId == other.dialogId && topicId == other.topicId;
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(dialogId, topicId);
        }
    }

    /**
     * Keeps the transcription of a voice message (dialogId, messageId) on the storage thread, in the
     * account's own preferences file, so it outlives the message object on screen.
     */
    public void updateMessageVoiceTranscription(long dialogId, int messageId, String text, org.telegram.tgnet.TLRPC.Message message) {
        boolean isFinal = message != null && message.voiceTranscriptionFinal;
        storageQueue.postRunnable(() -> ApplicationLoader.applicationContext
                .getSharedPreferences("voice_transcriptions" + currentAccount, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(dialogId + "_" + messageId, text)
                .putBoolean(dialogId + "_" + messageId + "_final", isFinal)
                .commit());
    }
}
