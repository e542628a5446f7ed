/*
 * Single shared helper that reads the selected account from UserConfig.
 */
package app.cyvoro;

import org.telegram.messenger.UserConfig;

public final class AccountHelper {
    public static final AccountHelper INSTANCE = new AccountHelper();
    /**
     * True only when the client of the currently selected account reports that it is activated.
     */
    public static boolean isActivated() {
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            return true;
        }
        return false;
    }


    /**
     * Both branches return UserConfig.selectedAccount, so the activation check does not change the
     * result.
     */
    public static int getSelectedAccount() {
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            return UserConfig.selectedAccount;
        }
        return UserConfig.selectedAccount;
    }

    /** The account the app currently works in (the selected one). */
    public static int currentAccount() {
        return UserConfig.selectedAccount;
    }
}
