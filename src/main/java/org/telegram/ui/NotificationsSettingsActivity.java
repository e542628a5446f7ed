/*
 * Notifications and sounds: whether private chats, groups and channels notify at all (kept per
 * account as "EnableAll2", "EnableGroup2" and "EnableChannel2": 0 on, Integer.MAX_VALUE muted),
 * the in-app sound, vibration and preview switches, and a reset that also drops every chat's own
 * mute setting ("notify2_" and "notifyuntil_" keys, which MessagesController.isDialogMuted reads).
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class NotificationsSettingsActivity extends UniversalFragment {

    /**
     * A chat's own notification setting that differs from the defaults of its kind, as the
     * per-chat notification screens hand it to their delegates.
     */
    public static class NotificationException {
        public long did;
        /** The "notify2_" setting: 0 on, 2 muted for good, 3 muted until muteUntil. */
        public int notify;
        public int muteUntil;
    }

    private static final String[] TYPE_KEYS = {"EnableAll2", "EnableGroup2", "EnableChannel2"};
    private static final String[] IN_APP_KEYS = {"EnableInAppSounds", "EnableInAppVibrate", "EnableInAppPreview"};

    /** Rows of chat kinds use ID_TYPE + their index in TYPE_KEYS, in-app switches ID_IN_APP + index. */
    private static final int ID_TYPE = 10;
    private static final int ID_IN_APP = 20;
    private static final int ID_RESET = 30;

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new NotificationsSettingsClickListener(this));
        return view;
    }

    /** The list's taps, routed here by NotificationsSettingsClickListener. */
    public static void onItemClicked(NotificationsSettingsActivity activity, View view, int position, float x, float y) {
        onSettingsItemClick(activity, view, position, x, y);
    }

    /** The list's taps, routed here by NotificationsItemClickListener. */
    public static void onSettingsItemClick(NotificationsSettingsActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    private SharedPreferences preferences() {
        return MessagesController.getMainSettings(currentAccount);
    }

    /** Whether chats of this kind (0 private, 1 groups, 2 channels) notify. */
    public static boolean isTypeEnabled(int account, int type) {
        return MessagesController.getMainSettings(account).getInt(TYPE_KEYS[type], 0) == 0;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.NotificationsAndSounds);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        SharedPreferences preferences = preferences();
        items.add(UItem.asHeader(LocaleController.getString(R.string.NotificationsForChats)));
        int[] titles = {R.string.NotificationsPrivateChats, R.string.NotificationsGroups, R.string.NotificationsChannels};
        for (int i = 0; i < TYPE_KEYS.length; i++) {
            items.add(UItem.asCheck(ID_TYPE + i, LocaleController.getString(titles[i])).setChecked(isTypeEnabled(currentAccount, i)));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.InAppNotifications)));
        int[] inApp = {R.string.InAppSounds, R.string.InAppVibrate, R.string.InAppPreview};
        for (int i = 0; i < IN_APP_KEYS.length; i++) {
            items.add(UItem.asCheck(ID_IN_APP + i, LocaleController.getString(inApp[i])).setChecked(preferences.getBoolean(IN_APP_KEYS[i], true)));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asButton(ID_RESET, LocaleController.getString(R.string.ResetAllNotifications)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.UndoAllCustom)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        SharedPreferences preferences = preferences();
        if (item.id >= ID_TYPE && item.id < ID_TYPE + TYPE_KEYS.length) {
            int type = item.id - ID_TYPE;
            preferences.edit().putInt(TYPE_KEYS[type], isTypeEnabled(currentAccount, type) ? Integer.MAX_VALUE : 0).apply();
        } else if (item.id >= ID_IN_APP && item.id < ID_IN_APP + IN_APP_KEYS.length) {
            String key = IN_APP_KEYS[item.id - ID_IN_APP];
            preferences.edit().putBoolean(key, !preferences.getBoolean(key, true)).apply();
        } else if (item.id == ID_RESET && getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.ResetAllNotifications));
            builder.setMessage(LocaleController.getString(R.string.ResetNotificationsAlert));
            builder.setPositiveButton(LocaleController.getString(R.string.Reset), (dialog, which) -> {
                resetAll(currentAccount);
                listView.adapter.update(true);
            });
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            SessionsActivity.showRedDialog(this, builder);
            return;
        } else {
            return;
        }
        listView.adapter.update(true);
    }

    /** Back to the defaults: every kind of chat notifies, in-app switches on, no chat muted on its own. */
    public static void resetAll(int account) {
        SharedPreferences preferences = MessagesController.getMainSettings(account);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("notify2_") || key.startsWith("notifyuntil_")) {
                editor.remove(key);
            }
        }
        for (String key : TYPE_KEYS) {
            editor.remove(key);
        }
        for (String key : IN_APP_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        // A long press on a kind of chat opens its own screen with the kind's exceptions.
        if (item.id >= ID_TYPE && item.id < ID_TYPE + TYPE_KEYS.length) {
            presentFragment(new NotificationsCustomSettingsActivity(item.id - ID_TYPE));
            return true;
        }
        return false;
    }

    /** Turns notifications for chats of this kind (0 private, 1 groups, 2 channels) on or off. */
    public static void setTypeEnabled(int account, int type, boolean enabled) {
        MessagesController.getMainSettings(account).edit().putInt(TYPE_KEYS[type], enabled ? 0 : Integer.MAX_VALUE).apply();
    }
}
