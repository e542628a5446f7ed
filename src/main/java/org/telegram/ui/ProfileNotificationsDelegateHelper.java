/*
 * Holds one static exception-removal hook whose body takes no action.
 */
package org.telegram.ui;

public abstract class ProfileNotificationsDelegateHelper {

    public static void notifyExceptionRemoved(ProfileNotificationsActivity.ProfileNotificationsActivityDelegate delegate, long did) {
    }
}
