/*
 * The keyword shield's chat picker: which chats a plan applies to. Two chat-type rows (all groups,
 * all channels: MessagesController's dialog filter flags) and one check row per group or channel
 * of the chat list; the plan's current chats and flags start checked. Done hands the picked chat
 * ids (in the order picked) and the flags to the delegate; the delegate returns true when it keeps
 * the screen open to close it itself (a sync it waits for), otherwise the screen closes at once.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class UsersSelectActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /** Receives the picked chat ids and chat-type flags; true keeps the picker open. */
    public interface UsersSelectActivityDelegate {
        boolean didSelectChats(ArrayList<Long> ids, int flags);
    }

    private static final int ID_DONE = -2;
    private static final int ID_GROUPS = -3;
    private static final int ID_CHANNELS = -4;

    private final LinkedHashSet<Long> selected = new LinkedHashSet<>();
    private int flags;
    private UsersSelectActivityDelegate delegate;

    /** The shield's callers always pick chats to include (isInclude, isShield true): the list is the plan's target set. */
    public UsersSelectActivity(boolean isInclude, ArrayList<Long> dialogs, int flags, boolean isShield) {
        if (dialogs != null) {
            selected.addAll(dialogs);
        }
        this.flags = flags;
    }

    public void setDelegate(UsersSelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public int getFlags() {
        return flags;
    }

    public ArrayList<Long> getSelected() {
        return new ArrayList<>(selected);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.ShieldSelectChats);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asButton(ID_DONE, LocaleController.getString(R.string.Done)));
        items.add(UItem.asHeader(LocaleController.getString(R.string.ShieldSelectTypes)));
        items.add(UItem.asCheck(ID_GROUPS, LocaleController.getString(R.string.ShiedDialogsGroup))
                .setChecked((flags & MessagesController.DIALOG_FILTER_FLAG_GROUPS) != 0));
        items.add(UItem.asCheck(ID_CHANNELS, LocaleController.getString(R.string.ShiedDialogsChannel))
                .setChecked((flags & MessagesController.DIALOG_FILTER_FLAG_CHANNELS) != 0));
        items.add(UItem.asHeader(LocaleController.getString(R.string.Chats)));
        for (TLRPC.Dialog dialog : new ArrayList<>(getMessagesController().allDialogs)) {
            if (!DialogObject.isChatDialog(dialog.id)) {
                continue;
            }
            TLRPC.Chat chat = getMessagesController().getChat(-dialog.id);
            if (chat == null) {
                continue;
            }
            UItem row = UItem.asCheck((int) dialog.id, chat.title);
            row.object = dialog.id;
            row.setChecked(selected.contains(dialog.id));
            items.add(row);
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_DONE) {
            done();
            return;
        }
        if (item.id == ID_GROUPS) {
            flags ^= MessagesController.DIALOG_FILTER_FLAG_GROUPS;
        } else if (item.id == ID_CHANNELS) {
            flags ^= MessagesController.DIALOG_FILTER_FLAG_CHANNELS;
        } else if (item.object instanceof Long) {
            long id = (Long) item.object;
            if (!selected.remove(id)) {
                selected.add(id);
            }
        } else {
            return;
        }
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    private void done() {
        if (delegate == null || !delegate.didSelectChats(getSelected(), flags)) {
            finishFragment();
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new UsersSelectThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows take the new colours. */
    public static void onDidSetColor(UsersSelectActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }
}
