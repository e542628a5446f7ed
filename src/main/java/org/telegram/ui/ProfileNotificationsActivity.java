/*
 * One chat's own notification settings ("dialog_id" argument), kept in the main settings like
 * MessagesController.isDialogMuted reads them: "notify2_<id>" (0 on, 2 muted for good, 3 muted
 * until "notifyuntil_<id>") and "content_preview_<id>" (message preview in notifications).
 * Leaving the screen tells the delegate whether the chat now has settings of its own (an
 * exception) or was reset to the defaults.
 */
package org.telegram.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class ProfileNotificationsActivity extends UniversalFragment {

    /** Told about the chat's exception when the screen closes. */
    public interface ProfileNotificationsActivityDelegate {
        void didCreateNewException(NotificationsSettingsActivity.NotificationException exception);

        void didRemoveException(long did);
    }

    private static final int ID_ENABLED = 1;
    private static final int ID_MUTE_1H = 2;
    private static final int ID_MUTE_8H = 3;
    private static final int ID_MUTE_2D = 4;
    private static final int ID_PREVIEW = 5;
    private static final int ID_RESET = 6;
    private static final int[] MUTE_SECONDS = {0, 0, 60 * 60, 8 * 60 * 60, 2 * 24 * 60 * 60};

    private long dialogId;
    private ProfileNotificationsActivityDelegate delegate;

    public ProfileNotificationsActivity(Bundle args) {
        arguments = args;
    }

    public void setDelegate(ProfileNotificationsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onFragmentCreate() {
        dialogId = arguments == null ? 0 : arguments.getLong("dialog_id", 0);
        return dialogId != 0 && super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (delegate == null) {
            return;
        }
        SharedPreferences preferences = getMessagesController().getMainSettings();
        if (hasCustomSettings()) {
            NotificationsSettingsActivity.NotificationException exception = new NotificationsSettingsActivity.NotificationException();
            exception.did = dialogId;
            exception.notify = preferences.getInt("notify2_" + dialogId, 0);
            exception.muteUntil = preferences.getInt("notifyuntil_" + dialogId, 0);
            delegate.didCreateNewException(exception);
        } else {
            delegate.didRemoveException(dialogId);
        }
    }

    /** Whether the chat has any setting of its own. */
    public boolean hasCustomSettings() {
        SharedPreferences preferences = getMessagesController().getMainSettings();
        return preferences.contains("notify2_" + dialogId) || preferences.contains("content_preview_" + dialogId);
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.Notifications);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        SharedPreferences preferences = getMessagesController().getMainSettings();
        boolean muted = getMessagesController().isDialogMuted(dialogId, 0);
        items.add(UItem.asCheck(ID_ENABLED, LocaleController.getString(R.string.Notifications)).setChecked(!muted));
        items.add(UItem.asHeader(LocaleController.getString(R.string.ProfileNotificationsMuteFor)));
        items.add(UItem.asButton(ID_MUTE_1H, LocaleController.getString(R.string.ProfileNotificationsMute1h)));
        items.add(UItem.asButton(ID_MUTE_8H, LocaleController.getString(R.string.ProfileNotificationsMute8h)));
        items.add(UItem.asButton(ID_MUTE_2D, LocaleController.getString(R.string.ProfileNotificationsMute2d)));
        if (muted && preferences.getInt("notify2_" + dialogId, 0) == 3) {
            items.add(UItem.asShadow(LocaleController.formatString(R.string.ProfileNotificationsMutedUntil,
                    LocaleController.formatShortDateTime(preferences.getInt("notifyuntil_" + dialogId, 0)))));
        } else {
            items.add(UItem.asShadow(null));
        }
        items.add(UItem.asCheck(ID_PREVIEW, LocaleController.getString(R.string.ProfileNotificationsPreview))
                .setChecked(preferences.getBoolean("content_preview_" + dialogId, true)));
        items.add(UItem.asShadow(null));
        items.add(UItem.asButton(ID_RESET, LocaleController.getString(R.string.ProfileNotificationsReset)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        SharedPreferences preferences = getMessagesController().getMainSettings();
        SharedPreferences.Editor editor = preferences.edit();
        if (item.id == ID_ENABLED) {
            if (getMessagesController().isDialogMuted(dialogId, 0)) {
                editor.putInt("notify2_" + dialogId, 0);
            } else {
                editor.putInt("notify2_" + dialogId, 2);
            }
            editor.remove("notifyuntil_" + dialogId);
        } else if (item.id >= ID_MUTE_1H && item.id <= ID_MUTE_2D) {
            editor.putInt("notify2_" + dialogId, 3);
            editor.putInt("notifyuntil_" + dialogId, getConnectionsManager().getCurrentTime() + MUTE_SECONDS[item.id]);
        } else if (item.id == ID_PREVIEW) {
            editor.putBoolean("content_preview_" + dialogId, !preferences.getBoolean("content_preview_" + dialogId, true));
        } else if (item.id == ID_RESET) {
            editor.remove("notify2_" + dialogId).remove("notifyuntil_" + dialogId).remove("content_preview_" + dialogId);
        } else {
            return;
        }
        editor.apply();
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ProfileNotificationsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void onThemeDescriptionColorSet(ProfileNotificationsActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }
}
