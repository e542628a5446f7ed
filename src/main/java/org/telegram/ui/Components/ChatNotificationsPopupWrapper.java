package org.telegram.ui.Components;

/**
 * A chat's notifications popup (mute for a time, sound, customize). Only its callback contract is
 * here: the popup is not built yet, and the callback's default answers come from
 * ChatNotificationsPopupCallbacks.
 */
public class ChatNotificationsPopupWrapper {

    public interface Callback {
        default void notifyShown() {
            ChatNotificationsPopupCallbacks.notifyShown(this);
        }

        default void notifyHidden() {
            ChatNotificationsPopupCallbacks.notifyHidden(this);
        }
    }
}
