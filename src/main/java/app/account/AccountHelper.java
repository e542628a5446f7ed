/*
 * Singleton that reads the currently selected account index from Telegram's UserConfig and reports
 * whether that account's client is activated.
 */
package app.account;

import org.telegram.messenger.UserConfig;

public final class AccountHelper {
    public static final AccountHelper INSTANCE = new AccountHelper();

    private AccountHelper() {
    }

    public final int getSelectedAccountId() {
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            return UserConfig.selectedAccount;
        } else {
            return UserConfig.selectedAccount;
        }
    }

    /**
     * The answer follows UserConfig.selectedAccount, so it can change whenever the selected
     * account switches.
     */
    public final boolean isAccountActivated() {
        return UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated();
    }
}
