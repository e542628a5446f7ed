/*
 * Save to Gallery for one kind of chat (0 private chats, 1 groups, 2 channels), opened from its row
 * in Data and Storage: the kind's switch ("save_gallery_<type>" in the main settings) and its
 * exceptions, chats that keep a choice of their own ("save_gallery_exc_<id>", true always saved,
 * false never). Add an Exception picks a chat of the kind in DialogsActivity; a tap on an exception
 * switches it, a long press deletes it. FileLoader asks saveIfNeeded once a message's photo or
 * video has loaded.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SaveToGallerySettingsActivity extends UniversalFragment {

    private static final int ID_ENABLED = 1;
    private static final int ID_ADD = 2;
    private static final int ID_EXCEPTION = 100;

    private static final String KEY_TYPE = "save_gallery_";
    private static final String KEY_EXCEPTION = "save_gallery_exc_";

    public final int type;
    /** The exceptions of this kind: dialog id and whether its media is saved. */
    private final ArrayList<long[]> exceptions = new ArrayList<>();

    public SaveToGallerySettingsActivity(int type) {
        this.type = type;
    }

    public static boolean isTypeEnabled(int account, int type) {
        return MessagesController.getInstance(account).getMainSettings().getBoolean(KEY_TYPE + type, false);
    }

    /** Whether media of the chat goes to the gallery: its exception when it has one, else its kind's switch. */
    public static boolean needSave(int account, long dialogId) {
        SharedPreferences preferences = MessagesController.getInstance(account).getMainSettings();
        if (preferences.contains(KEY_EXCEPTION + dialogId)) {
            return preferences.getBoolean(KEY_EXCEPTION + dialogId, false);
        }
        return isTypeEnabled(account, NotificationsCustomSettingsActivity.typeOf(account, dialogId));
    }

    /** A message's file has loaded: a photo or video of a chat that saves media is copied to the gallery. */
    public static void saveIfNeeded(MessageObject messageObject, File file) {
        TLRPC.Document document = messageObject.getDocument();
        String mime = document == null || document.mime_type == null ? "" : document.mime_type;
        boolean video = messageObject.isVideo() || mime.startsWith("video/");
        if (!video && !messageObject.isPhoto() && !mime.startsWith("image/") || !needSave(messageObject.currentAccount, messageObject.getDialogId())) {
            return;
        }
        MediaController.saveFile(file.getAbsolutePath(), ApplicationLoader.applicationContext, video ? 1 : 0, null, mime, null);
    }

    @Override
    public boolean onFragmentCreate() {
        loadExceptions();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new SaveToGallerySettingsClickListener(this));
        listView.setOnItemLongClickListener(new SaveToGalleryLongClickListener(this));
        return view;
    }

    private void loadExceptions() {
        exceptions.clear();
        for (Map.Entry<String, ?> entry : getMessagesController().getMainSettings().getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_EXCEPTION) || !(entry.getValue() instanceof Boolean)) {
                continue;
            }
            long did;
            try {
                did = Long.parseLong(entry.getKey().substring(KEY_EXCEPTION.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (NotificationsCustomSettingsActivity.typeOf(currentAccount, did) == type) {
                exceptions.add(new long[]{did, (Boolean) entry.getValue() ? 1 : 0});
            }
        }
        exceptions.sort((a, b) -> Long.compare(a[0], b[0]));
    }

    private void setException(long did, Boolean save) {
        SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        if (save == null) {
            editor.remove(KEY_EXCEPTION + did);
        } else {
            editor.putBoolean(KEY_EXCEPTION + did, save);
        }
        editor.apply();
        loadExceptions();
        if (listView != null) {
            listView.adapter.update(true);
        }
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

    @Override
    public CharSequence getTitle() {
        int[] titles = {R.string.NotificationsPrivateChats, R.string.NotificationsGroups, R.string.NotificationsChannels};
        return LocaleController.getString(titles[type]);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCheck(ID_ENABLED, LocaleController.getString(R.string.SaveToGallery))
                .setChecked(isTypeEnabled(currentAccount, type)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.SaveToGalleryInfo)));
        items.add(UItem.asHeader(LocaleController.getString(R.string.NotificationsExceptions)));
        items.add(UItem.asButton(ID_ADD, LocaleController.getString(R.string.NotificationsAddAnException)));
        for (int i = 0; i < exceptions.size(); i++) {
            UItem row = UItem.asButton(ID_EXCEPTION + i, dialogName(exceptions.get(i)[0]));
            row.subtext = LocaleController.getString(exceptions.get(i)[1] == 1 ? R.string.SaveToGalleryExceptionOn : R.string.SaveToGalleryExceptionOff);
            items.add(row);
        }
        items.add(UItem.asShadow(exceptions.isEmpty() ? null : LocaleController.getString(R.string.SaveToGalleryExceptionsInfo)));
    }

    /** The list's taps, routed here by SaveToGallerySettingsClickListener. */
    public static void onItemClick(SaveToGallerySettingsActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    /** A long press on an exception deletes it (SaveToGalleryLongClickListener). */
    public static boolean onItemLongClick(SaveToGallerySettingsActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        int index = item == null ? -1 : item.id - ID_EXCEPTION;
        if (index < 0 || index >= activity.exceptions.size()) {
            return false;
        }
        activity.setException(activity.exceptions.get(index)[0], null);
        return true;
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        int index = item.id - ID_EXCEPTION;
        if (item.id == ID_ENABLED) {
            getMessagesController().getMainSettings().edit().putBoolean(KEY_TYPE + type, !isTypeEnabled(currentAccount, type)).apply();
            listView.adapter.update(true);
        } else if (item.id == ID_ADD) {
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            DialogsActivity picker = new DialogsActivity(args);
            picker.setDelegate(new SaveToGallerySettingsDialogsDelegate(this));
            presentFragment(picker);
        } else if (index >= 0 && index < exceptions.size()) {
            setException(exceptions.get(index)[0], exceptions.get(index)[1] == 0);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return onItemLongClick(this, view, position, x, y);
    }

    /**
     * A chat picked in Add an Exception: one of this kind becomes an exception that does the
     * opposite of the kind's switch, and the picker closes; a chat of another kind is not taken.
     */
    public static boolean onDialogsSelected(SaveToGallerySettingsActivity activity, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        long did = dids.get(0).dialogId;
        if (NotificationsCustomSettingsActivity.typeOf(activity.currentAccount, did) != activity.type) {
            return false;
        }
        activity.setException(did, !isTypeEnabled(activity.currentAccount, activity.type));
        dialogsActivity.finishFragment();
        return true;
    }

    /** The picker's other delegate (SaveToGalleryDelegate) takes a chat the same way. */
    public static boolean didSelectDialogs(SaveToGallerySettingsActivity activity, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return onDialogsSelected(activity, dialogsActivity, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }
}
