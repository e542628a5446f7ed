package org.telegram.messenger;

/**
 * The account's local message store. Here only its small callback type, which dialogs use to hand
 * back the button a user chose.
 */
public class MessagesStorage {

    public interface IntCallback {
        void run(int param);
    }
}
