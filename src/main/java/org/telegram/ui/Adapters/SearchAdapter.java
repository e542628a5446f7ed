package org.telegram.ui.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.ProfileSearchCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search over the account's contacts. A query lists, in this order: contacts whose name or
 * username matches (each word of the name is matched by prefix), phone-book entries whose name or
 * phone matches, the query itself as a phone number to add (when it looks like one and phones are
 * allowed), and, under a "section" marker, a user found on the server by the exact username
 * (contacts.resolveUsername). getItem gives a TLRPC.User, a ContactsController.Contact, the
 * phone String or "section". onSearchProgressChanged runs when a server search starts and ends.
 */
public class SearchAdapter extends RecyclerListView.SelectionAdapter {

    private static final int TYPE_USER = 0;
    private static final int TYPE_GLOBAL = 1;
    private static final int TYPE_SECTION = 2;
    private static final int TYPE_PHONE = 3;
    private static final int TYPE_BOOK = 4;

    private final Context context;
    private final LongSparseArray<TLRPC.User> ignoreUsers;
    private final LongSparseArray<TLRPC.User> selectedUsers;
    private final boolean allowUsernameSearch;
    private final boolean onlyMutual;
    private final boolean allowChats;
    private final boolean allowBots;
    private final boolean allowSelf;
    private final boolean allowPhoneNumbers;
    private final int channelId;
    private final Theme.ResourcesProvider resourcesProvider;
    private final int currentAccount = UserConfig.selectedAccount;

    private final ArrayList<Object> localResults = new ArrayList<>();
    private final ArrayList<TLRPC.User> globalResults = new ArrayList<>();
    private String phoneToAdd;
    private String lastQuery;
    private int searchRequestId;
    private int searchToken;

    public SearchAdapter(RecyclerListView listView, Context context, LongSparseArray<TLRPC.User> ignoreUsers,
                         LongSparseArray<TLRPC.User> selectedUsers, boolean usernameSearch, boolean mutual, boolean chats,
                         boolean bots, boolean self, boolean phones, int searchChannelId, Theme.ResourcesProvider resourcesProvider) {
        this.context = context;
        this.ignoreUsers = ignoreUsers;
        this.selectedUsers = selectedUsers;
        this.allowUsernameSearch = usernameSearch;
        this.onlyMutual = mutual;
        this.allowChats = chats;
        this.allowBots = bots;
        this.allowSelf = self;
        this.allowPhoneNumbers = phones;
        this.channelId = searchChannelId;
        this.resourcesProvider = resourcesProvider;
    }

    /** Starts a search for query; null or empty clears the results. */
    public void searchDialogs(String query) {
        searchToken++;
        if (searchRequestId != 0) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(searchRequestId, true);
            searchRequestId = 0;
        }
        localResults.clear();
        globalResults.clear();
        phoneToAdd = null;
        lastQuery = query == null ? null : query.trim();
        if (TextUtils.isEmpty(lastQuery)) {
            notifyDataSetChanged();
            onSearchProgressChanged();
            return;
        }
        String q = lastQuery.toLowerCase(Locale.ROOT);
        MessagesController messages = MessagesController.getInstance(currentAccount);
        ContactsController contacts = ContactsController.getInstance(currentAccount);
        for (TLRPC.TL_contact contact : new ArrayList<>(contacts.contacts)) {
            TLRPC.User user = messages.getUser(contact.user_id);
            if (user == null || !allowed(user) || (onlyMutual && !contact.mutual)) {
                continue;
            }
            if (nameMatches(ContactsController.formatName(user.first_name, user.last_name), q)
                    || user.username != null && user.username.toLowerCase(Locale.ROOT).startsWith(q.startsWith("@") ? q.substring(1) : q)) {
                localResults.add(user);
            }
        }
        String digits = q.replaceAll("[^0-9]", "");
        for (ContactsController.Contact contact : new ArrayList<>(contacts.contactsBook.values())) {
            boolean phoneMatch = false;
            if (digits.length() >= 3) {
                for (String phone : contact.phones) {
                    if (phone != null && phone.replaceAll("[^0-9]", "").contains(digits)) {
                        phoneMatch = true;
                        break;
                    }
                }
            }
            if (phoneMatch || nameMatches(ContactsController.formatName(contact.first_name, contact.last_name), q)) {
                localResults.add(contact);
            }
        }
        if (allowPhoneNumbers && q.matches("\\+?[0-9 ()-]{5,}")) {
            phoneToAdd = lastQuery;
        }
        notifyDataSetChanged();
        String username = q.startsWith("@") ? q.substring(1) : q;
        if (allowUsernameSearch && username.matches("[a-z0-9_]{3,}")) {
            int token = searchToken;
            TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
            req.username = username;
            searchRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (token != searchToken) {
                    return;
                }
                searchRequestId = 0;
                if (response instanceof TLRPC.TL_contacts_resolvedPeer) {
                    for (TLRPC.User user : ((TLRPC.TL_contacts_resolvedPeer) response).users) {
                        if (allowed(user) && !localResults.contains(user) && !isLocal(user.id)) {
                            globalResults.add(user);
                        }
                    }
                }
                notifyDataSetChanged();
                onSearchProgressChanged();
            }));
        }
        onSearchProgressChanged();
    }

    private boolean isLocal(long userId) {
        for (Object o : localResults) {
            if (o instanceof TLRPC.User && ((TLRPC.User) o).id == userId) {
                return true;
            }
        }
        return false;
    }

    private boolean allowed(TLRPC.User user) {
        if (ignoreUsers != null && ignoreUsers.indexOfKey(user.id) >= 0) {
            return false;
        }
        if (!allowBots && user.bot) {
            return false;
        }
        return allowSelf || !UserObject.isUserSelf(user);
    }

    /** True when the whole name, or one of its words, starts with q. */
    static boolean nameMatches(String name, String q) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith(q)) {
            return true;
        }
        for (String word : lower.split("\\s+")) {
            if (word.startsWith(q)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a server search is still running. */
    public boolean searchInProgress() {
        return searchRequestId != 0;
    }

    /** Runs when a server search starts or ends. */
    public void onSearchProgressChanged() {
    }

    private int globalStart() {
        return localResults.size() + (phoneToAdd != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return globalStart() + (globalResults.isEmpty() ? 0 : globalResults.size() + 1);
    }

    /** The user, phone-book contact, phone String or "section" at position; null past the end. */
    public Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < localResults.size()) {
            return localResults.get(position);
        }
        position -= localResults.size();
        if (phoneToAdd != null) {
            if (position == 0) {
                return phoneToAdd;
            }
            position--;
        }
        if (globalResults.isEmpty()) {
            return null;
        }
        if (position == 0) {
            return "section";
        }
        position--;
        return position < globalResults.size() ? globalResults.get(position) : null;
    }

    /** True for the users found on the server. */
    public boolean isGlobalSearch(int position) {
        return position > globalStart() && position < getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if ("section".equals(item)) {
            return TYPE_SECTION;
        } else if (item instanceof String) {
            return TYPE_PHONE;
        } else if (item instanceof ContactsController.Contact) {
            return TYPE_BOOK;
        }
        return isGlobalSearch(position) ? TYPE_GLOBAL : TYPE_USER;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() != TYPE_SECTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_GLOBAL:
                view = new ProfileSearchCell(context);
                break;
            case TYPE_SECTION:
                view = new GraySectionCell(context, resourcesProvider);
                break;
            case TYPE_PHONE:
                view = new TextCell(context, resourcesProvider);
                break;
            default:
                view = new UserCell(context, 1, 0, false);
                break;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        View view = holder.itemView;
        if (view instanceof ProfileSearchCell && item instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) item;
            ((ProfileSearchCell) view).setData(user, null, user.username != null ? "@" + user.username : null);
        } else if (view instanceof GraySectionCell) {
            ((GraySectionCell) view).setText(LocaleController.getString("GlobalSearch", R.string.GlobalSearch));
        } else if (view instanceof TextCell && item instanceof String) {
            ((TextCell) view).setText(LocaleController.formatString("AddContactByPhone", R.string.AddContactByPhone, item), false);
        } else if (view instanceof UserCell) {
            if (item instanceof TLRPC.User) {
                ((UserCell) view).setData((TLRPC.User) item, null, null, 0);
            } else if (item instanceof ContactsController.Contact) {
                ContactsController.Contact contact = (ContactsController.Contact) item;
                ((UserCell) view).setData(null, ContactsController.formatName(contact.first_name, contact.last_name),
                        contact.phones.isEmpty() ? null : contact.phones.get(0), 0);
            }
        }
    }
}
