/*
 * The chat-folders screen: the account's folders (MessagesController.dialogFilters, loaded from
 * the server with messages.getDialogFilters) and Create New Folder, which asks for a name and
 * stores a folder taking every kind of chat (messages.updateDialogFilter). A tap on a folder opens
 * it in FilterCreateActivity; a long press offers to delete it. The list follows NotificationCenter.dialogFiltersUpdated.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class FiltersSetupActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int ID_CREATE = 1;
    /** Folder rows use ID_FILTER + their index in dialogFilters. */
    private static final int ID_FILTER = 100;
    /** Ids 0 and 1 are the server's own (all chats, archive); folders start at 2. */
    private static final int FIRST_FILTER_ID = 2;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.dialogFiltersUpdated);
        getMessagesController().loadRemoteFilters();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogFiltersUpdated);
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new FiltersSetupItemClickListener(this, context));
        return view;
    }

    /** The list's taps, routed here by FiltersSetupItemClickListener. */
    public static void onFilterItemClick(FiltersSetupActivity activity, Context context, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogFiltersUpdated && listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.FilterAvailableTitle);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        ArrayList<MessagesController.DialogFilter> filters = getMessagesController().dialogFilters;
        items.add(UItem.asHeader(LocaleController.getString(R.string.FiltersMyFolders)));
        for (int i = 0; i < filters.size(); i++) {
            MessagesController.DialogFilter filter = filters.get(i);
            UItem row = UItem.asButton(ID_FILTER + i, filter.name);
            row.subtext = kindsText(filter);
            items.add(row);
        }
        items.add(UItem.asButton(ID_CREATE, LocaleController.getString(R.string.FilterNew)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.FiltersInfo)));
    }

    private static CharSequence kindsText(MessagesController.DialogFilter filter) {
        int flags = filter.flags & MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS;
        if (flags == MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS) {
            return LocaleController.getString(R.string.FilterAllChats);
        }
        return LocaleController.formatString(R.string.FilterChatKinds, Integer.bitCount(flags));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        ArrayList<MessagesController.DialogFilter> filters = getMessagesController().dialogFilters;
        if (item.id == ID_CREATE) {
            showCreateDialog();
        } else if (item.id >= ID_FILTER && item.id - ID_FILTER < filters.size()) {
            presentFragment(new FilterCreateActivity(filters.get(item.id - ID_FILTER)));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        ArrayList<MessagesController.DialogFilter> filters = getMessagesController().dialogFilters;
        if (item.id < ID_FILTER || item.id - ID_FILTER >= filters.size() || getParentActivity() == null) {
            return false;
        }
        MessagesController.DialogFilter filter = filters.get(item.id - ID_FILTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.FilterDelete));
        builder.setMessage(LocaleController.getString(R.string.FilterDeleteAlert));
        builder.setPositiveButton(LocaleController.getString(R.string.Delete), (dialog, which) -> getMessagesController().saveDialogFilter(filter, true));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        SessionsActivity.showRedDialog(this, builder);
        return true;
    }

    private void showCreateDialog() {
        if (getParentActivity() == null) {
            return;
        }
        EditText nameField = new EditText(getParentActivity());
        nameField.setHint(LocaleController.getString(R.string.FilterNameHint));
        nameField.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.FilterNew));
        builder.setView(nameField);
        builder.setPositiveButton(LocaleController.getString(R.string.Create), (dialog, which) -> {
            String name = nameField.getText().toString().trim();
            if (!name.isEmpty()) {
                createFilter(name);
            }
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
        nameField.requestFocus();
    }

    /** Stores a new folder named name, taking every kind of chat, under the first free id. */
    private void createFilter(String name) {
        MessagesController controller = getMessagesController();
        MessagesController.DialogFilter filter = new MessagesController.DialogFilter();
        filter.id = FIRST_FILTER_ID;
        while (controller.dialogFiltersById.get(filter.id) != null) {
            filter.id++;
        }
        filter.name = name;
        filter.flags = MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS;
        filter.order = controller.dialogFilters.size();
        controller.saveDialogFilter(filter, false);
    }
}
