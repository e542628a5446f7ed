/*
 * Holds back the global and current-account notifications while an animation runs, so heavy
 * updates don't land in the middle of it: lock when the animation starts, unlock when it ends.
 */
package org.telegram.messenger;

public class AnimationNotificationsLocker {

    private final int[] allowedNotifications;
    private int globalIndex = -1;
    private int accountIndex = -1;
    private int account = -1;

    public AnimationNotificationsLocker() {
        this(null);
    }

    public AnimationNotificationsLocker(int[] allowedNotifications) {
        this.allowedNotifications = allowedNotifications;
    }

    public void lock() {
        account = UserConfig.selectedAccount;
        globalIndex = NotificationCenter.getGlobalInstance().setAnimationInProgress(globalIndex, allowedNotifications, false);
        accountIndex = NotificationCenter.getInstance(account).setAnimationInProgress(accountIndex, allowedNotifications, false);
    }

    public void unlock() {
        if (globalIndex >= 0) {
            NotificationCenter.getGlobalInstance().onAnimationFinish(globalIndex);
            globalIndex = -1;
        }
        if (accountIndex >= 0) {
            NotificationCenter.getInstance(account).onAnimationFinish(accountIndex);
            accountIndex = -1;
        }
    }
}
