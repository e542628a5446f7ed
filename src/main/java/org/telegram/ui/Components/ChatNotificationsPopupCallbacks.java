/*
 * No-op default bodies for the shown and hidden notification popup callbacks.
 */
package org.telegram.ui.Components;

public abstract class ChatNotificationsPopupCallbacks {
    public static void notifyShown(ChatNotificationsPopupWrapper.Callback _this) {
    }

    public static void notifyHidden(ChatNotificationsPopupWrapper.Callback _this) {
    }
}
