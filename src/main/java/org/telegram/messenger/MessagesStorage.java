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
}
