/*
 * Picks users from the contact list, each row a check. Two modes, by arguments: without "chatId"
 * it makes a new basic group (a name field over the list, messages.createChat, then the new
 * group's chat replaces this screen); with "chatId" it adds members to that group: contacts
 * already in it are left out and the picked users go to the delegate (ContactsAddActivityDelegate),
 * with the count of recent messages they may see ("fwdCount", 100 unless given).
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class GroupCreateActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /** Who receives the users picked for an existing group. */
    public interface ContactsAddActivityDelegate {
        void didSelectUsers(ArrayList<TLRPC.User> users, int fwdCount);

        default void needAddBot(TLRPC.User user) {
        }
    }

    private static final int ID_DONE = -2;

    private long chatId;
    private int fwdCount = 100;
    private ContactsAddActivityDelegate delegate;
    private final LinkedHashSet<Long> selected = new LinkedHashSet<>();
    private EditTextBoldCursor nameField;
    private boolean creating;

    public GroupCreateActivity(Bundle args) {
        arguments = args;
    }

    public void setDelegate(ContactsAddActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isAddMembers() {
        return chatId != 0;
    }

    public LinkedHashSet<Long> getSelected() {
        return selected;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (arguments != null) {
            chatId = arguments.getLong("chatId", 0);
            fwdCount = arguments.getInt("fwdCount", 100);
        }
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        // the picker lists the contacts as the server has them now
        getContactsController().loadContacts(false, 0);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
        getConnectionsManager().cancelRequestsForGuid(classGuid);
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        if (!isAddMembers()) {
            nameField = new EditTextBoldCursor(context);
            nameField.setHint(LocaleController.getString(R.string.GroupCreateNameHint));
            nameField.setSingleLine(true);
            nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            nameField.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
            nameField.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
            nameField.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
            ((FrameLayout) view).addView(nameField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
            lp.topMargin = AndroidUtilities.dp(52);
            listView.setLayoutParams(lp);
            nameField.requestFocus();
        }
        actionBar.createMenu().addSearchItem(text -> searchAdapter.search(text));
        return view;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(isAddMembers() ? R.string.GroupCreateAddMembers : R.string.GroupCreateNewGroup);
    }

    /** Contacts other than this account, bots, deleted users and (when adding) current members. */
    private boolean listed(TLRPC.User user) {
        if (user == null || UserObject.isDeleted(user) || UserObject.isUserSelf(user) || user.bot) {
            return false;
        }
        if (isAddMembers()) {
            TLRPC.ChatFull full = getMessagesController().getChatFull(chatId);
            if (full instanceof TLRPC.TL_chatFull && ((TLRPC.TL_chatFull) full).participants != null) {
                for (TLRPC.ChatParticipant participant : ((TLRPC.TL_chatFull) full).participants.participants) {
                    if (participant.user_id == user.id) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        ContactsController contacts = getContactsController();
        if (!contacts.contactsLoaded) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        items.add(UItem.asButton(ID_DONE, LocaleController.getString(isAddMembers() ? R.string.GroupCreateAdd : R.string.GroupCreateCreate)));
        items.add(UItem.asShadow(null));
        for (TLRPC.TL_contact contact : contacts.contacts) {
            TLRPC.User user = getMessagesController().getUser(contact.user_id);
            if (!listed(user) || !searchAdapter.matches(user)) {
                continue;
            }
            UItem row = UItem.asCheck((int) user.id, ContactsController.formatName(user.first_name, user.last_name));
            row.object = user;
            row.setChecked(selected.contains(user.id));
            items.add(row);
        }
        searchAdapter.addFound(items);
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_DONE) {
            done();
        } else if (item.object instanceof TLRPC.User) {
            long id = ((TLRPC.User) item.object).id;
            if (!selected.remove(id)) {
                selected.add(id);
            }
            listView.adapter.update(true);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    private ArrayList<TLRPC.User> selectedUsers() {
        ArrayList<TLRPC.User> users = new ArrayList<>();
        for (long id : selected) {
            TLRPC.User user = getMessagesController().getUser(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** Adding: hands the picks to the delegate and closes. Creating: asks the server for the group. */
    private void done() {
        ArrayList<TLRPC.User> users = selectedUsers();
        if (users.isEmpty()) {
            BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.getString(R.string.GroupCreateSelectSomeone)).show();
            return;
        }
        if (isAddMembers()) {
            if (delegate != null) {
                delegate.didSelectUsers(users, fwdCount);
            }
            finishFragment();
            return;
        }
        String title = nameField == null ? "" : nameField.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.getString(R.string.GroupCreateNameHint)).show();
            return;
        }
        if (creating) {
            return;
        }
        creating = true;
        TLRPC.TL_messages_createChat req = new TLRPC.TL_messages_createChat();
        req.title = title;
        for (TLRPC.User user : users) {
            req.users.add(getMessagesController().getInputUser(user));
        }
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            creating = false;
            if (!(response instanceof TLRPC.Updates) || ((TLRPC.Updates) response).chats.isEmpty()) {
                BulletinFactory.of(this).createSimpleBulletin(0, error != null ? error.text : LocaleController.getString(R.string.GroupCreateFailed)).show();
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            getMessagesController().putUsers(updates.users, false);
            getMessagesController().putChats(updates.chats, false);
            getMessagesController().processUpdates(updates, false);
            presentFragment(ChatActivity.of(-updates.chats.get(0).id), true);
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new GroupCreateThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the name field and the rows take the new colours. */
    public static void onThemeColorsSet(GroupCreateActivity activity) {
        if (activity.nameField != null) {
            activity.nameField.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
            activity.nameField.setBackgroundColor(activity.getThemedColor(Theme.key_windowBackgroundWhite));
        }
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }

    /** The search over the list (the action bar's Search). */
    public final GroupCreateAdapter searchAdapter = new GroupCreateAdapter(this);

    /**
     * The list's search: the contacts whose name or username has the text, then the other people
     * the server finds (contacts.search through SearchAdapterHelper; bots and members left out as
     * in the list), who can be picked the same way. Picked users stay listed.
     */
    public static class GroupCreateAdapter {
        public final GroupCreateActivity activity;
        public final org.telegram.ui.Adapters.SearchAdapterHelper searchAdapterHelper = new org.telegram.ui.Adapters.SearchAdapterHelper(false);
        /** The text searched, lower case; null while not searching. */
        public String query;
        private int lastSearchId;

        public GroupCreateAdapter(GroupCreateActivity activity) {
            this.activity = activity;
            searchAdapterHelper.setDelegate(new GroupCreateSearchDelegate2(this));
        }

        public void search(String text) {
            query = android.text.TextUtils.isEmpty(text) ? null : text.trim().toLowerCase();
            searchAdapterHelper.queryServerSearch(query, true, false, false, false, false, 0, false, 0, ++lastSearchId);
            if (activity.listView != null) {
                activity.listView.adapter.update(true);
            }
        }

        /** The server answered a search: shown when it is the latest one. */
        public static void onSearchDataSetChanged(GroupCreateAdapter adapter, int searchId) {
            if (searchId == adapter.lastSearchId && adapter.activity.listView != null) {
                adapter.activity.listView.adapter.update(true);
            }
        }

        boolean matches(TLRPC.User user) {
            if (query == null || activity.selected.contains(user.id)) {
                return true;
            }
            String name = ContactsController.formatName(user.first_name, user.last_name).toLowerCase();
            String username = UserObject.getPublicUsername(user);
            return name.contains(query) || username != null && username.toLowerCase().contains(query);
        }

        void addFound(ArrayList<UItem> items) {
            if (query == null) {
                return;
            }
            for (org.telegram.tgnet.TLObject object : searchAdapterHelper.getGlobalSearch()) {
                TLRPC.User user = (TLRPC.User) object;
                if (activity.listed(user) && !activity.getContactsController().contactsDict.containsKey(user.id)) {
                    UItem row = UItem.asCheck((int) user.id, ContactsController.formatName(user.first_name, user.last_name));
                    row.object = user;
                    row.setChecked(activity.selected.contains(user.id));
                    items.add(row);
                }
            }
        }
    }
}
