package org.telegram.messenger;

import android.content.SharedPreferences;

/**
 * The notification side of one account: which dialogs are muted. A dialog's setting lives in the
 * account's main settings under "notify2_" + id (or "notify2_" + id + "_" + topic), where 2 means
 * muted for good; MessagesController.isDialogMuted reads the same keys.
 */
public class NotificationsController extends BaseController {

    private static final NotificationsController[] Instance = new NotificationsController[UserConfig.MAX_ACCOUNT_COUNT];

    public static NotificationsController getInstance(int num) {
        NotificationsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationsController(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationsController(int num) {
        super(num);
    }

    /** Mutes a dialog (or one topic of it, topicId != 0) for good, or lifts its mute; the dialog list is redrawn. */
    public void muteDialog(long dialogId, long topicId, boolean mute) {
        String key = topicId == 0 ? "notify2_" + dialogId : "notify2_" + dialogId + "_" + topicId;
        SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        if (mute) {
            editor.putInt(key, 2);
        } else {
            editor.remove(key);
        }
        editor.apply();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    public static final int SETTING_MUTE_FOREVER = 3;
    public static final int SETTING_MUTE_UNMUTE = 4;

    /** Applies one of the SETTING_MUTE_* choices to a dialog (or one topic of it). */
    public void setDialogNotificationsSettings(long dialogId, long topicId, int setting) {
        if (setting == SETTING_MUTE_FOREVER || setting == SETTING_MUTE_UNMUTE) {
            muteDialog(dialogId, topicId, setting == SETTING_MUTE_FOREVER);
        }
    }
}
