/*
 * Holds one static method that takes a notifications delegate and a long and does nothing.
 */
package org.telegram.ui;

public abstract class ProfileNotificationsDelegates {
    public static void longNoOp(ProfileNotificationsActivity.ProfileNotificationsActivityDelegate profileNotificationsActivityDelegate, long did) {
    }
}
