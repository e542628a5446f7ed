package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * New group: a name field over the contact list, where taps tick the members. Create (the bar's
 * done item) sends messages.createChat with the name and the ticked contacts and opens the new
 * group's chat in place of this screen.
 */
public class GroupCreateActivity extends UniversalFragment {

    private static final int DONE = 1;

    private final LinkedHashSet<Long> selected = new LinkedHashSet<>();
    private EditTextBoldCursor nameField;
    private boolean creating;

    public GroupCreateActivity(Bundle args) {
        arguments = args;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (!getContactsController().contactsLoaded) {
            getContactsController().loadContacts(false, 0);
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        nameField = new EditTextBoldCursor(context);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameField.setSingleLine(true);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setHint(LocaleController.getString("EnterGroupNamePlaceholder", R.string.EnterGroupNamePlaceholder));
        nameField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameField.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        nameField.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), AndroidUtilities.dp(12));
        View view = super.createView(context);
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Create", R.string.Create));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    createGroup();
                }
            }
        });
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString("NewGroup", R.string.NewGroup);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCustom(nameField));
        items.add(UItem.asHeader(LocaleController.getString("ChooseMembers", R.string.ChooseMembers)));
        ContactsController contacts = getContactsController();
        for (TLRPC.TL_contact contact : contacts.contacts) {
            TLRPC.User user = getMessagesController().getUser(contact.user_id);
            if (user == null || user.bot || UserObject.isUserSelf(user) || UserObject.isDeleted(user)) {
                continue;
            }
            UItem row = UItem.asCheck((int) user.id, ContactsController.formatName(user.first_name, user.last_name));
            row.checked = selected.contains(user.id);
            row.object = user;
            items.add(row);
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (!(item.object instanceof TLRPC.User)) {
            return;
        }
        long id = ((TLRPC.User) item.object).id;
        if (!selected.remove(id)) {
            selected.add(id);
        }
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /** The users ticked so far, in the order they were ticked. */
    public ArrayList<Long> getSelectedUserIds() {
        return new ArrayList<>(selected);
    }

    private void createGroup() {
        String title = nameField.getText().toString().trim();
        if (title.isEmpty()) {
            AndroidUtilities.shakeViewSpring(nameField);
            return;
        }
        if (selected.isEmpty() || creating) {
            return;
        }
        creating = true;
        TLRPC.TL_messages_createChat req = new TLRPC.TL_messages_createChat();
        req.title = title;
        for (long id : selected) {
            TLRPC.User user = getMessagesController().getUser(id);
            if (user != null) {
                req.users.add(getMessagesController().getInputUser(user));
            }
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
            AndroidUtilities.runOnUIThread(() -> {
                creating = false;
                if (error != null || !(response instanceof TLRPC.Updates) || ((TLRPC.Updates) response).chats.isEmpty()) {
                    AlertsCreator.processError(currentAccount, error, this, req);
                    return;
                }
                TLRPC.Chat chat = ((TLRPC.Updates) response).chats.get(0);
                presentFragment(ChatActivity.of(-chat.id), true);
            });
        });
    }
}
