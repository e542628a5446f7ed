/*
 * Routes profile-notification callbacks. A newly created exception goes to the held
 * NotificationsCustomSettingsActivity through its static onExceptionCreated, while a removal by
 * dialog id goes to ProfileNotificationsDelegateHelper.notifyExceptionRemoved with this delegate.
 */
package org.telegram.ui;

public final class NotificationsCustomExceptionDelegate implements ProfileNotificationsActivity.ProfileNotificationsActivityDelegate {

    public final NotificationsCustomSettingsActivity activity;

    public NotificationsCustomExceptionDelegate(NotificationsCustomSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didCreateNewException(NotificationsSettingsActivity.NotificationException exception) {
        NotificationsCustomSettingsActivity.onExceptionCreated(activity, exception);
    }

    @Override
    public void didRemoveException(long did) {
        ProfileNotificationsDelegateHelper.notifyExceptionRemoved(this, did);
    }
}
