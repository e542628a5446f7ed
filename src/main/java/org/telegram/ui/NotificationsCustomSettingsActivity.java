/*
 * Notifications of one kind of chat (0 private chats, 1 groups, 2 channels), opened from the
 * kind's row in Notifications and Sounds: the kind's on/off switch (NotificationsSettingsActivity's
 * "EnableAll2"/"EnableGroup2"/"EnableChannel2") and its exceptions, the chats of that kind with a
 * setting of their own ("notify2_<id>"). "Add an Exception" picks a chat in DialogsActivity and
 * opens its ProfileNotificationsActivity; a tap on an exception opens that chat's screen again.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.Map;

public class NotificationsCustomSettingsActivity extends UniversalFragment {

    private static final int ID_ENABLED = 1;
    private static final int ID_ADD = 2;
    private static final int ID_DELETE_ALL = 3;
    private static final int ID_EXCEPTION = 100;

    public final int type;
    private final ArrayList<NotificationsSettingsActivity.NotificationException> exceptions = new ArrayList<>();

    public NotificationsCustomSettingsActivity(int type) {
        this.type = type;
    }

    @Override
    public boolean onFragmentCreate() {
        loadExceptions();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new NotificationsCustomSettingsClickListener(this, context));
        actionBar.createMenu().addSearchItem(text -> searchAdapter.search(text));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A chat's own screen may have dropped its exception (reset) while it was open.
        loadExceptions();
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    /** The kind of chat a dialog is: 0 private (or secret), 1 group, 2 channel. */
    public static int typeOf(int account, long dialogId) {
        if (dialogId > 0 || org.telegram.messenger.DialogObject.isEncryptedDialog(dialogId)) {
            return 0;
        }
        TLRPC.Chat chat = MessagesController.getInstance(account).getChat(-dialogId);
        return ChatObject.isChannelAndNotMegaGroup(chat) ? 2 : 1;
    }

    /** The chats of this screen's kind that have a notification setting of their own, from the main settings. */
    private void loadExceptions() {
        exceptions.clear();
        SharedPreferences preferences = getMessagesController().getMainSettings();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith("notify2_") || !(entry.getValue() instanceof Integer)) {
                continue;
            }
            long did;
            try {
                did = Long.parseLong(entry.getKey().substring("notify2_".length()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (typeOf(currentAccount, did) != type) {
                continue;
            }
            NotificationsSettingsActivity.NotificationException exception = new NotificationsSettingsActivity.NotificationException();
            exception.did = did;
            exception.notify = (Integer) entry.getValue();
            exception.muteUntil = preferences.getInt("notifyuntil_" + did, 0);
            exceptions.add(exception);
        }
        exceptions.sort((a, b) -> Long.compare(a.did, b.did));
    }

    /** The exceptions listed now. */
    public ArrayList<NotificationsSettingsActivity.NotificationException> getExceptions() {
        return exceptions;
    }

    private String dialogName(long did) {
        if (org.telegram.messenger.DialogObject.isEncryptedDialog(did)) {
            TLRPC.EncryptedChat encryptedChat = getMessagesController().getEncryptedChat(org.telegram.messenger.DialogObject.getEncryptedChatId(did));
            if (encryptedChat == null) {
                return "";
            }
            did = encryptedChat.user_id;
        }
        if (did > 0) {
            TLRPC.User user = getMessagesController().getUser(did);
            return user == null ? "" : ContactsController.formatName(user.first_name, user.last_name);
        }
        TLRPC.Chat chat = getMessagesController().getChat(-did);
        return chat == null ? "" : chat.title;
    }

    private String exceptionText(NotificationsSettingsActivity.NotificationException exception) {
        if (exception.notify == 3 && exception.muteUntil > getConnectionsManager().getCurrentTime()) {
            return LocaleController.formatString(R.string.ProfileNotificationsMutedUntil, LocaleController.formatShortDateTime(exception.muteUntil));
        }
        return LocaleController.getString(exception.notify == 2 || exception.notify == 3 && exception.muteUntil == 0
                ? R.string.NotificationsExceptionMuted : R.string.NotificationsExceptionOn);
    }

    @Override
    public CharSequence getTitle() {
        int[] titles = {R.string.NotificationsPrivateChats, R.string.NotificationsGroups, R.string.NotificationsChannels};
        return LocaleController.getString(titles[type]);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (searchAdapter != null && searchAdapter.query != null) {
            searchAdapter.fillItems(items);
            return;
        }
        items.add(UItem.asCheck(ID_ENABLED, LocaleController.getString(R.string.Notifications))
                .setChecked(NotificationsSettingsActivity.isTypeEnabled(currentAccount, type)));
        items.add(UItem.asShadow(null));
        items.add(UItem.asHeader(LocaleController.getString(R.string.NotificationsExceptions)));
        items.add(UItem.asButton(ID_ADD, LocaleController.getString(R.string.NotificationsAddAnException)));
        for (int i = 0; i < exceptions.size(); i++) {
            NotificationsSettingsActivity.NotificationException exception = exceptions.get(i);
            UItem row = UItem.asButton(ID_EXCEPTION + i, dialogName(exception.did));
            row.subtext = exceptionText(exception);
            row.object = exception;
            items.add(row);
        }
        if (!exceptions.isEmpty()) {
            items.add(UItem.asShadow(null));
            items.add(UItem.asButton(ID_DELETE_ALL, LocaleController.getString(R.string.NotificationsDeleteAllException)));
        }
        items.add(UItem.asShadow(null));
    }

    /** The list's taps, routed here by NotificationsCustomSettingsClickListener. */
    public static void onItemClick(NotificationsCustomSettingsActivity activity, Context context, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_ENABLED) {
            NotificationsSettingsActivity.setTypeEnabled(currentAccount, type, !NotificationsSettingsActivity.isTypeEnabled(currentAccount, type));
            listView.adapter.update(true);
        } else if (item.id == ID_ADD) {
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            DialogsActivity picker = new DialogsActivity(args);
            picker.setDelegate(new NotificationsCustomSettingsDialogsDelegate(this));
            presentFragment(picker);
        } else if (item.object instanceof NotificationsSettingsActivity.NotificationException) {
            openException(((NotificationsSettingsActivity.NotificationException) item.object).did, false);
        } else if (item.object instanceof Long) {
            openException((Long) item.object, false);
        } else if (item.id == ID_DELETE_ALL && getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.NotificationsDeleteAllException));
            builder.setMessage(LocaleController.getString(R.string.NotificationsDeleteAllExceptionAlert));
            builder.setPositiveButton(LocaleController.getString(R.string.Delete), (dialog, which) -> deleteAllExceptions());
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            SessionsActivity.showRedDialog(this, builder);
        }
    }

    /** Every listed chat goes back to the defaults of its kind. */
    public void deleteAllExceptions() {
        SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        for (NotificationsSettingsActivity.NotificationException exception : exceptions) {
            editor.remove("notify2_" + exception.did).remove("notifyuntil_" + exception.did).remove("content_preview_" + exception.did);
        }
        editor.apply();
        exceptions.clear();
        listView.adapter.update(true);
    }

    private void openException(long did, boolean removeLast) {
        Bundle args = new Bundle();
        args.putLong("dialog_id", did);
        ProfileNotificationsActivity fragment = new ProfileNotificationsActivity(args);
        fragment.setDelegate(new NotificationsCustomExceptionDelegate(this));
        presentFragment(fragment, removeLast);
    }

    /**
     * A chat picked for a new exception: one of this screen's kind opens its own notification
     * screen in the picker's place; a chat of another kind is not taken (the picker stays).
     */
    public static boolean onDialogsSelected(NotificationsCustomSettingsActivity activity, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        long did = dids.get(0).dialogId;
        if (typeOf(activity.currentAccount, did) != activity.type) {
            return false;
        }
        Bundle args = new Bundle();
        args.putLong("dialog_id", did);
        ProfileNotificationsActivity fragment = new ProfileNotificationsActivity(args);
        fragment.setDelegate(new NotificationsCustomExceptionDelegate(activity));
        dialogsActivity.presentFragment(fragment, true);
        return true;
    }

    /** A chat's own screen closed with a setting of its own: it is listed (or its entry replaced). */
    public static void onExceptionCreated(NotificationsCustomSettingsActivity activity, NotificationsSettingsActivity.NotificationException exception) {
        if (typeOf(activity.currentAccount, exception.did) != activity.type) {
            return;
        }
        ArrayList<NotificationsSettingsActivity.NotificationException> list = activity.exceptions;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).did == exception.did) {
                list.set(i, exception);
                exception = null;
                break;
            }
        }
        if (exception != null) {
            list.add(exception);
        }
        if (activity.listView != null) {
            activity.listView.adapter.update(true);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new NotificationsCustomSettingsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void onDidSetColor(NotificationsCustomSettingsActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }

    /** The search over the exceptions (the action bar's Search), while it is open. */
    public final SearchAdapter searchAdapter = new SearchAdapter(this);

    /**
     * The search: the listed exceptions whose chat's name has the text, then the chats of this
     * screen's kind the server finds (contacts.search through SearchAdapterHelper) that have no
     * exception yet; a tap on one of these opens its notification screen, as Add an Exception does.
     */
    public static class SearchAdapter {
        public final NotificationsCustomSettingsActivity activity;
        public final org.telegram.ui.Adapters.SearchAdapterHelper searchAdapterHelper = new org.telegram.ui.Adapters.SearchAdapterHelper(true);
        /** The text searched, lower case; null while not searching. */
        public String query;
        private int lastSearchId;

        public SearchAdapter(NotificationsCustomSettingsActivity activity) {
            this.activity = activity;
            searchAdapterHelper.setDelegate(new NotificationsSearchDelegate(this));
        }

        public void search(String text) {
            query = android.text.TextUtils.isEmpty(text) ? null : text.trim().toLowerCase();
            searchAdapterHelper.queryServerSearch(query, activity.type == 0, activity.type != 0, true, false, false, 0, false, 0, ++lastSearchId);
            activity.listView.adapter.update(true);
        }

        /** The server answered a search: shown when it is the latest one. */
        public static void onSearchDataSetChanged(SearchAdapter adapter, int searchId) {
            if (searchId == adapter.lastSearchId && adapter.activity.listView != null) {
                adapter.activity.listView.adapter.update(true);
            }
        }

        void fillItems(ArrayList<UItem> items) {
            java.util.HashSet<Long> listed = new java.util.HashSet<>();
            for (NotificationsSettingsActivity.NotificationException exception : activity.exceptions) {
                String name = activity.dialogName(exception.did);
                if (name.toLowerCase().contains(query)) {
                    UItem row = UItem.asButton(ID_EXCEPTION + items.size(), name);
                    row.subtext = activity.exceptionText(exception);
                    row.object = exception;
                    items.add(row);
                }
                listed.add(exception.did);
            }
            ArrayList<org.telegram.tgnet.TLObject> found = new ArrayList<>(searchAdapterHelper.getLocalServerSearch());
            found.addAll(searchAdapterHelper.getGlobalSearch());
            for (org.telegram.tgnet.TLObject object : found) {
                long did = object instanceof TLRPC.User ? ((TLRPC.User) object).id : -((TLRPC.Chat) object).id;
                if (typeOf(activity.currentAccount, did) == activity.type && listed.add(did)) {
                    UItem row = UItem.asButton(ID_EXCEPTION + items.size(), activity.dialogName(did));
                    row.object = did;
                    items.add(row);
                }
            }
        }
    }
}
