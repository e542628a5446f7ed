package org.telegram.ui;

import android.os.Bundle;

import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;

import java.util.ArrayList;

/**
 * The profile's action bar items: back closes the profile, the bell opens the dialog's
 * notification settings, Edit (a group or channel the account administers) its edit screen, Share opens the chat picker (ProfileDialogSelectDelegate) whose picked
 * chats get the user's t.me link.
 */
public class ProfileMenuHandler extends ActionBar.ActionBarMenuOnItemClick {

    public static final int MENU_NOTIFICATION_SETTINGS = 1;
    public static final int MENU_SHARE = 2;
    public static final int MENU_EDIT = 3;

    public final ProfileActivity activity;

    public ProfileMenuHandler(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int id) {
        if (id == -1) {
            activity.finishFragment();
        } else if (id == MENU_NOTIFICATION_SETTINGS) {
            Bundle args = new Bundle();
            args.putLong("dialog_id", activity.getDialogId());
            activity.presentFragment(new ProfileNotificationsActivity(args));
        } else if (id == MENU_SHARE && activity.currentUser != null) {
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            args.putInt("dialogsType", 3);
            DialogsActivity picker = new DialogsActivity(args);
            picker.setDelegate(new ProfileDialogSelectDelegate(this, activity.currentUser, picker));
            activity.presentFragment(picker);
        } else if (id == MENU_EDIT && activity.currentChat != null) {
            Bundle args = new Bundle();
            args.putLong("chat_id", activity.currentChat.id);
            activity.presentFragment(new ChatEditActivity(args));
        }
    }

    /**
     * The chats picked to share user with: each gets the user's t.me link (and the comment typed in
     * the picker), as LaunchActivity.onUserShareDialogsSelected sends it; one chat then opens in the
     * picker's place. A picker other than the one opened for the share closes with it.
     */
    public static boolean onDialogsSelected(ProfileMenuHandler listener, TLRPC.User user, DialogsActivity opened, DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        boolean done = LaunchActivity.onUserShareDialogsSelected(null, user, null, listener.activity.getCurrentAccount(), fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
        if (done && opened != null && opened != fragment) {
            opened.removeSelfFromStack();
        }
        return done;
    }
}
