package org.telegram.messenger;

/**
 * Base of the per-account controllers: knows its account and reaches that account's other parts
 * through its AccountInstance.
 */
public class BaseController {

    protected final int currentAccount;
    private final AccountInstance parentAccountInstance;

    public BaseController(int num) {
        currentAccount = num;
        parentAccountInstance = AccountInstance.getInstance(num);
    }

    public final int getCurrentAccount() {
        return currentAccount;
    }

    protected final AccountInstance getAccountInstance() {
        return parentAccountInstance;
    }

    protected final MessagesController getMessagesController() {
        return parentAccountInstance.getMessagesController();
    }

    protected final NotificationCenter getNotificationCenter() {
        return parentAccountInstance.getNotificationCenter();
    }

    protected final UserConfig getUserConfig() {
        return parentAccountInstance.getUserConfig();
    }

    protected final org.telegram.tgnet.ConnectionsManager getConnectionsManager() {
        return org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount);
    }

    protected final MessagesStorage getMessagesStorage() {
        return parentAccountInstance.getMessagesStorage();
    }
}
