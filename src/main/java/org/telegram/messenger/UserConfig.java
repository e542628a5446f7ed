package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

/**
 * One account's own settings: who is logged in (clientUserId), when, and the contact-sync choices.
 * Kept in the SharedPreferences file "userconfing" (account 0) or "userconfig{N}" (account N).
 * selectedAccount is the account the screens show.
 */
public class UserConfig extends BaseController {

    public static final int MAX_ACCOUNT_COUNT = 10;

    public static int selectedAccount;

    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    private final Object sync = new Object();
    private boolean configLoaded;

    public long clientUserId;
    public int loginTime;
    public boolean contactsReimported;
    public boolean syncPhoneToContacts = true;
    public boolean writeContactsToPhone;

    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    public UserConfig(int instance) {
        super(instance);
    }

    /** How many accounts are logged in. */
    public static int getActivatedAccountsCount() {
        int count = 0;
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (getInstance(a).isClientActivated()) {
                count++;
            }
        }
        return count;
    }

    private SharedPreferences getPreferences() {
        String name = currentAccount == 0 ? "userconfing" : "userconfig" + currentAccount;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Reads this account's settings once. */
    public void loadConfig() {
        synchronized (sync) {
            if (configLoaded || ApplicationLoader.applicationContext == null) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            clientUserId = preferences.getLong("clientUserId", 0);
            loginTime = preferences.getInt("loginTime", 0);
            contactsReimported = preferences.getBoolean("contactsReimported", false);
            syncPhoneToContacts = preferences.getBoolean("syncPhoneToContacts", true);
            writeContactsToPhone = preferences.getBoolean("writeContactsToPhone", false);
            configLoaded = true;
        }
    }

    /** Writes this account's settings; withFile is kept for callers that ask for a full write. */
    public void saveConfig(boolean withFile) {
        synchronized (sync) {
            getPreferences().edit()
                    .putLong("clientUserId", clientUserId)
                    .putInt("loginTime", loginTime)
                    .putBoolean("contactsReimported", contactsReimported)
                    .putBoolean("syncPhoneToContacts", syncPhoneToContacts)
                    .putBoolean("writeContactsToPhone", writeContactsToPhone)
                    .apply();
        }
    }

    public boolean isClientActivated() {
        synchronized (sync) {
            loadConfig();
            return clientUserId != 0;
        }
    }

    public long getClientUserId() {
        synchronized (sync) {
            loadConfig();
            return clientUserId;
        }
    }

    /** Logs the account out locally: forgets its user and clears its saved settings. */
    public void clearConfig() {
        synchronized (sync) {
            getPreferences().edit().clear().apply();
            currentUser = null;
            clientUserId = 0;
            loginTime = 0;
            contactsReimported = false;
            syncPhoneToContacts = true;
            writeContactsToPhone = false;
        }
    }

    private TLRPC.User currentUser;

    public TLRPC.User getCurrentUser() {
        synchronized (sync) {
            return currentUser;
        }
    }

    /** Sets the logged-in user; its id becomes clientUserId. */
    public void setCurrentUser(TLRPC.User user) {
        synchronized (sync) {
            currentUser = user;
            clientUserId = user != null ? user.id : 0;
            configLoaded = true;
        }
    }

    /** Whether the logged-in user has a premium subscription. */
    public boolean isPremium() {
        TLRPC.User user = getCurrentUser();
        return user != null && user.premium;
    }

    /** The account keeps values in its secure storage (learnt from account.getPassword). */
    public boolean hasSecureData;

    /** Whether any signed-in account has Premium (which raises the number of accounts allowed). */
    public static boolean hasPremiumOnAccounts() {
        for (int a = 0; a < MAX_ACCOUNT_COUNT; a++) {
            if (getInstance(a).isClientActivated() && getInstance(a).isPremium()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This account's own folder for the app's files (config and caches kept per user): a folder
     * named after the signed-in user's id under the app's files folder; null before sign-in.
     */
    public java.io.File getUserFileRootDir() {
        long userId = getClientUserId();
        if (userId == 0 || ApplicationLoader.applicationContext == null) {
            return null;
        }
        java.io.File dir = new java.io.File(ApplicationLoader.applicationContext.getFilesDir(), "user_" + userId);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** The folder of the selected account's files (getUserFileRootDir of the selected account). */
    public static java.io.File getFileRootDir() {
        return getInstance(selectedAccount).getUserFileRootDir();
    }

    /** Like getUserFileRootDir, under the app's cache folder (files that may be lost and fetched again). */
    public java.io.File getFileCacheDir() {
        java.io.File root = getUserFileRootDir();
        if (root == null) {
            return null;
        }
        java.io.File dir = new java.io.File(ApplicationLoader.applicationContext.getCacheDir(), root.getName());
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
