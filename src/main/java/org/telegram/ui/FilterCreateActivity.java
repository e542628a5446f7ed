/*
 * The folder editor that FiltersSetupActivity opens on a folder (and that opens for a new folder
 * with chats already picked): the folder's name, the kinds of chat it takes, and the chats it always
 * or never shows (a long press takes a chat off its list). Save stores it with
 * saveFilterToServer (messages.updateDialogFilter); the answer comes back through
 * FilterCreateRequestDelegate to onSaveFilterResponse, which puts the folder into the account's
 * folders and closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.LongSparseIntArray;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class FilterCreateActivity extends UniversalFragment {

    private static final int MENU_SAVE = 1;
    private static final int ID_NAME = 1;
    /** Kind rows use ID_KIND + the bit's index among KIND_FLAGS. */
    private static final int ID_KIND = 10;
    private static final int ID_ALWAYS = 100;
    private static final int ID_NEVER = 10000;
    private static final int FIRST_FILTER_ID = 2;

    private static final int[] KIND_FLAGS = {
            MessagesController.DIALOG_FILTER_FLAG_CONTACTS, MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS,
            MessagesController.DIALOG_FILTER_FLAG_GROUPS, MessagesController.DIALOG_FILTER_FLAG_CHANNELS,
            MessagesController.DIALOG_FILTER_FLAG_BOTS};
    private static final int[] KIND_NAMES = {R.string.FilterContacts, R.string.FilterNonContacts, R.string.FilterGroups,
            R.string.FilterChannels, R.string.FilterBots};

    private final MessagesController.DialogFilter filter;
    private final boolean creatingNew;
    private String newFilterName;
    private int newFilterFlags;
    private final ArrayList<Long> newAlwaysShow = new ArrayList<>();
    private final ArrayList<Long> newNeverShow = new ArrayList<>();

    public FilterCreateActivity(MessagesController.DialogFilter filter) {
        this(filter, null);
    }

    /** With no filter a new folder is made, holding the given chats. */
    public FilterCreateActivity(MessagesController.DialogFilter filter, ArrayList<Long> alwaysShow) {
        super();
        creatingNew = filter == null;
        this.filter = filter != null ? filter : new MessagesController.DialogFilter();
        newFilterName = this.filter.name != null ? this.filter.name : "";
        newFilterFlags = this.filter.flags;
        newAlwaysShow.addAll(this.filter.alwaysShow);
        newNeverShow.addAll(this.filter.neverShow);
        if (alwaysShow != null) {
            for (Long id : alwaysShow) {
                if (!newAlwaysShow.contains(id)) {
                    newAlwaysShow.add(id);
                }
                newNeverShow.remove(id);
            }
        }
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        actionBar.createMenu().addItem(MENU_SAVE, LocaleController.getString(R.string.Save));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == MENU_SAVE) {
                    save();
                }
            }
        });
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return creatingNew ? LocaleController.getString(R.string.FilterNew) : LocaleController.getString(R.string.FilterEdit);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asHeader(LocaleController.getString(R.string.FilterName)));
        items.add(UItem.asButton(ID_NAME, newFilterName.isEmpty() ? LocaleController.getString(R.string.FilterNameHint) : newFilterName));
        items.add(UItem.asHeader(LocaleController.getString(R.string.FilterInclude)));
        for (int i = 0; i < KIND_FLAGS.length; i++) {
            items.add(UItem.asCheck(ID_KIND + i, LocaleController.getString(KIND_NAMES[i])).setChecked((newFilterFlags & KIND_FLAGS[i]) != 0));
        }
        for (int i = 0; i < newAlwaysShow.size(); i++) {
            items.add(UItem.asButton(ID_ALWAYS + i, dialogName(newAlwaysShow.get(i))));
        }
        if (!newNeverShow.isEmpty()) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.FilterExclude)));
            for (int i = 0; i < newNeverShow.size(); i++) {
                items.add(UItem.asButton(ID_NEVER + i, dialogName(newNeverShow.get(i))));
            }
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.FilterCreateInfo)));
    }

    private String dialogName(long dialogId) {
        TLObject peer = getMessagesController().getUserOrChat(dialogId);
        if (peer instanceof TLRPC.User) {
            return UserObject.getUserName((TLRPC.User) peer);
        } else if (peer instanceof TLRPC.Chat) {
            return ((TLRPC.Chat) peer).title;
        }
        return String.valueOf(dialogId);
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_NAME) {
            showNameDialog();
        } else if (item.id >= ID_KIND && item.id < ID_KIND + KIND_FLAGS.length) {
            newFilterFlags ^= KIND_FLAGS[item.id - ID_KIND];
            listView.adapter.update(true);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        if (item.id >= ID_NEVER && item.id - ID_NEVER < newNeverShow.size()) {
            newNeverShow.remove(item.id - ID_NEVER);
        } else if (item.id >= ID_ALWAYS && item.id < ID_NEVER && item.id - ID_ALWAYS < newAlwaysShow.size()) {
            newAlwaysShow.remove(item.id - ID_ALWAYS);
        } else {
            return false;
        }
        listView.adapter.update(true);
        return true;
    }

    private void showNameDialog() {
        if (getParentActivity() == null) {
            return;
        }
        EditText nameField = new EditText(getParentActivity());
        nameField.setHint(LocaleController.getString(R.string.FilterNameHint));
        nameField.setSingleLine(true);
        nameField.setText(newFilterName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.FilterName));
        builder.setView(nameField);
        builder.setPositiveButton(LocaleController.getString(R.string.OK), (dialog, which) -> {
            newFilterName = nameField.getText().toString().trim();
            listView.adapter.update(true);
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
        nameField.requestFocus();
    }

    private void save() {
        if (newFilterName.isEmpty()) {
            AlertsCreator.showSimpleAlert(this, LocaleController.getString(R.string.FilterNameNonEmpty));
            return;
        }
        if (creatingNew) {
            MessagesController controller = getMessagesController();
            filter.id = FIRST_FILTER_ID;
            while (controller.dialogFiltersById.get(filter.id) != null) {
                filter.id++;
            }
            filter.order = controller.dialogFilters.size();
        }
        saveFilterToServer(filter, newFilterFlags, newFilterName, filter.entities, filter.title_noanimate, filter.color,
                newAlwaysShow, newNeverShow, filter.pinnedDialogs, creatingNew, false, true, true, true, this, this::finishFragment);
    }

    /**
     * Sends the folder as it should become to the server (messages.updateDialogFilter under the
     * folder's id). With progress a spinner shows until the answer, which goes through
     * FilterCreateRequestDelegate to onSaveFilterResponse; nothing changes locally before that.
     */
    public static void saveFilterToServer(MessagesController.DialogFilter filter, int newFilterFlags, String newFilterName,
            ArrayList<TLRPC.MessageEntity> newFilterNameEntities, boolean noanimate, int newFilterColor,
            ArrayList<Long> newAlwaysShow, ArrayList<Long> newNeverShow, LongSparseIntArray newPinned,
            boolean creatingNew, boolean atBegin, boolean hasUserChanged, boolean resetUnreadCounter, boolean progress,
            BaseFragment fragment, Runnable onFinish) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return;
        }
        AlertDialog progressDialog = null;
        if (progress) {
            progressDialog = new AlertDialog(fragment.getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER);
            progressDialog.setCanCancel(false);
            progressDialog.show();
        }
        MessagesController controller = fragment.getMessagesController();
        TLRPC.TL_dialogFilter remote = new TLRPC.TL_dialogFilter();
        remote.id = filter.id;
        remote.title = newFilterName;
        remote.contacts = (newFilterFlags & MessagesController.DIALOG_FILTER_FLAG_CONTACTS) != 0;
        remote.non_contacts = (newFilterFlags & MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS) != 0;
        remote.groups = (newFilterFlags & MessagesController.DIALOG_FILTER_FLAG_GROUPS) != 0;
        remote.broadcasts = (newFilterFlags & MessagesController.DIALOG_FILTER_FLAG_CHANNELS) != 0;
        remote.bots = (newFilterFlags & MessagesController.DIALOG_FILTER_FLAG_BOTS) != 0;
        if (newPinned != null) {
            for (int i = 0; i < newPinned.size(); i++) {
                remote.pinned_peers.add(controller.getInputPeer(newPinned.keyAt(i)));
            }
        }
        for (long dialogId : newAlwaysShow) {
            remote.include_peers.add(controller.getInputPeer(dialogId));
        }
        for (long dialogId : newNeverShow) {
            remote.exclude_peers.add(controller.getInputPeer(dialogId));
        }
        TLRPC.TL_messages_updateDialogFilter req = new TLRPC.TL_messages_updateDialogFilter();
        req.id = filter.id;
        req.flags |= 1;
        req.filter = remote;
        ConnectionsManager.getInstance(fragment.getCurrentAccount()).sendRequest(req, new FilterCreateRequestDelegate(progress,
                progressDialog, filter, newFilterFlags, newFilterName, newFilterNameEntities, noanimate, newFilterColor,
                newAlwaysShow, newNeverShow, creatingNew, atBegin, hasUserChanged, resetUnreadCounter, fragment, onFinish));
    }

    /**
     * The server's answer to saveFilterToServer, on the UI thread: the spinner goes; on success the
     * folder takes its new name, kinds and chats, a new one joins the account's folders (first with
     * atBegin), dialogFiltersUpdated is posted and onComplete runs; a refusal is shown and nothing
     * changes.
     */
    public static void onSaveFilterResponse(boolean progress, AlertDialog progressDialog, MessagesController.DialogFilter filter,
            int newFilterFlags, String newFilterName, ArrayList newFilterNameEntities, boolean noanimate, int newFilterColor,
            ArrayList newAlwaysShow, ArrayList newNeverShow, boolean creatingNew, boolean atBegin, boolean hasUserChanged,
            boolean resetUnreadCounter, BaseFragment fragment, Runnable onComplete, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            if (progress && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (error != null) {
                if (fragment.getParentActivity() != null) {
                    AlertsCreator.showSimpleAlert(fragment, error.text);
                }
                return;
            }
            MessagesController controller = fragment.getMessagesController();
            filter.name = newFilterName;
            filter.flags = newFilterFlags;
            filter.entities = newFilterNameEntities;
            filter.title_noanimate = noanimate;
            filter.color = newFilterColor;
            ArrayList<Long> always = new ArrayList<>();
            for (Object id : newAlwaysShow) {
                always.add((Long) id);
            }
            ArrayList<Long> never = new ArrayList<>();
            for (Object id : newNeverShow) {
                never.add((Long) id);
            }
            filter.alwaysShow = always;
            filter.neverShow = never;
            if (creatingNew && controller.dialogFiltersById.get(filter.id) == null) {
                controller.dialogFilters.add(atBegin ? 0 : controller.dialogFilters.size(), filter);
                controller.dialogFiltersById.put(filter.id, filter);
                for (int i = 0; i < controller.dialogFilters.size(); i++) {
                    controller.dialogFilters.get(i).order = i;
                }
            }
            controller.filtersEnabled = !controller.dialogFilters.isEmpty();
            fragment.getNotificationCenter().postNotificationName(NotificationCenter.dialogFiltersUpdated);
            if (onComplete != null) {
                onComplete.run();
            }
        });
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new FilterCreateThemeDelegate(this), Theme.key_windowBackgroundGray));
        return descriptions;
    }

    /** Paints the screen in the current theme's colours after a theme change. */
    public static void onThemeColorsSet(FilterCreateActivity activity) {
        if (activity.fragmentView == null) {
            return;
        }
        activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        if (activity.listView != null) {
            activity.listView.adapter.update(false);
        }
    }
}
