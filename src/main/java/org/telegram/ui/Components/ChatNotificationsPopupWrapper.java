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

    /**
     * The popup's step to a second list of options (NotificationsPopupTask): the first closes, the second shows
     * in its place.
     */
    public static void runShowOptions(ItemOptions parentOptions, int type, long dialogId, long topicId, ItemOptions options,
                                      org.telegram.ui.ActionBar.BaseFragment fragment, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        if (parentOptions != null) {
            parentOptions.dismiss();
        }
        if (options != null) {
            options.show();
        }
    }
}
