package org.telegram.ui.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.GroupCreateActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Adds members to a group from a sheet: "Invite Link" first for who may invite by link (it opens
 * PermanentLinkBottomSheet), then the contacts not yet in the group, each row a check; the search
 * field narrows the contacts and adds the other people the server finds (SearchAdapter). The
 * button hands the picked users to the delegate (ContactsAddActivityDelegate).
 */
public class InviteMembersBottomSheet extends BottomSheet implements NotificationCenter.NotificationCenterDelegate {

    private final int currentAccount;
    private final long chatId;
    private final BaseFragment fragment;
    private final LongSparseArray<TLObject> ignoreUsers;
    private GroupCreateActivity.ContactsAddActivityDelegate delegate;
    private final LinkedHashSet<Long> selected = new LinkedHashSet<>();
    /** The rows: null for the invite link, else a user. */
    private final ArrayList<TLRPC.User> rows = new ArrayList<>();
    private final SearchAdapter searchAdapter = new SearchAdapter(this);
    public final RecyclerListView listView;
    public final EditText searchField;
    public final TextView addButton;

    public InviteMembersBottomSheet(Context context, int account, LongSparseArray<TLObject> ignoreUsers, long chatId, BaseFragment fragment, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.currentAccount = account;
        this.chatId = chatId;
        this.fragment = fragment;
        this.ignoreUsers = ignoreUsers;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchField = new EditText(context);
        searchField.setHint(LocaleController.getString(R.string.Search));
        searchField.setSingleLine(true);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAdapter.search(s.toString());
            }
        });
        layout.addView(searchField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));

        listView = new RecyclerListView(context, resourcesProvider);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = viewType == 1 ? new TextView(parent.getContext()) : new CheckBoxCell(parent.getContext(), 1, resourcesProvider);
                if (view instanceof TextView) {
                    TextView link = (TextView) view;
                    link.setText(LocaleController.getString(R.string.InviteLink));
                    link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    link.setGravity(Gravity.CENTER_VERTICAL);
                    link.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
                    link.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
                }
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
                return new RecyclerListView.Holder(view);
            }

            @Override
            public int getItemViewType(int position) {
                return rows.get(position) == null ? 1 : 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TLRPC.User user = rows.get(position);
                if (user != null) {
                    ((CheckBoxCell) holder.itemView).setText(ContactsController.formatName(user.first_name, user.last_name), null, selected.contains(user.id), false);
                }
            }
        });
        listView.setOnItemClickListener(new InviteMembersItemClickListener(this, chatId, fragment, ignoreUsers, context));
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));

        addButton = new TextView(context);
        addButton.setText(LocaleController.getString(R.string.GroupCreateAdd));
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addButton.setTypeface(AndroidUtilities.bold());
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        addButton.setOnClickListener(v -> done());
        layout.addView(addButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        setCustomView(layout);
        setTitle(LocaleController.getString(R.string.GroupCreateAddMembers));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoad);
        ContactsController.getInstance(currentAccount).loadContacts(false, 0);
        updateRows();
    }

    public void setDelegate(GroupCreateActivity.ContactsAddActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dismiss() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoad);
        super.dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        updateRows();
    }

    /** The creator or an admin may hand out the group's link. */
    private boolean canInviteViaLink() {
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        return chat != null && (chat.creator || chat.admin_rights != null);
    }

    /** Contacts other than this account, bots, deleted users and members already in the group. */
    private boolean listed(TLRPC.User user) {
        return user != null && !UserObject.isDeleted(user) && !UserObject.isUserSelf(user) && !user.bot
                && (ignoreUsers == null || ignoreUsers.indexOfKey(user.id) < 0);
    }

    private void updateRows() {
        rows.clear();
        if (canInviteViaLink() && searchAdapter.query == null) {
            rows.add(null);
        }
        MessagesController controller = MessagesController.getInstance(currentAccount);
        ContactsController contacts = ContactsController.getInstance(currentAccount);
        for (TLRPC.TL_contact contact : contacts.contacts) {
            TLRPC.User user = controller.getUser(contact.user_id);
            if (listed(user) && searchAdapter.matches(user)) {
                rows.add(user);
            }
        }
        if (searchAdapter.query != null) {
            for (TLObject object : searchAdapter.searchAdapterHelper.getGlobalSearch()) {
                if (object instanceof TLRPC.User && listed((TLRPC.User) object) && !contacts.contactsDict.containsKey(((TLRPC.User) object).id)) {
                    rows.add((TLRPC.User) object);
                }
            }
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    /** A tap on a row: the link row opens the group's link sheet; a user row picks or drops the user. */
    public static void onItemClicked(InviteMembersBottomSheet sheet, long chatId, BaseFragment fragment, LongSparseArray users, Context context, View view, int position) {
        if (position < 0 || position >= sheet.rows.size()) {
            return;
        }
        TLRPC.User user = sheet.rows.get(position);
        if (user == null) {
            sheet.dismiss();
            TLRPC.Chat chat = fragment.getMessagesController().getChat(chatId);
            fragment.showDialog(new PermanentLinkBottomSheet(context, false, fragment, fragment.getMessagesController().getChatFull(chatId),
                    chatId, org.telegram.messenger.ChatObject.isChannel(chat)));
            return;
        }
        if (users != null && users.indexOfKey(user.id) >= 0) {
            return;
        }
        if (!sheet.selected.remove(user.id)) {
            sheet.selected.add(user.id);
        }
        if (view instanceof CheckBoxCell) {
            ((CheckBoxCell) view).setChecked(sheet.selected.contains(user.id), true);
        }
    }

    /** Hands the picks to the delegate (with the last 100 messages shown to them) and closes. */
    private void done() {
        ArrayList<TLRPC.User> users = new ArrayList<>();
        for (long id : selected) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);
            if (user != null) {
                users.add(user);
            }
        }
        if (users.isEmpty()) {
            Toast.makeText(getContext(), LocaleController.getString(R.string.GroupCreateSelectSomeone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (delegate != null) {
            delegate.didSelectUsers(users, 100);
        }
        dismiss();
    }

    /**
     * The sheet's search: contacts whose name or username has the text, then the other people the
     * server finds (contacts.search through SearchAdapterHelper). Picked users stay listed.
     */
    public static class SearchAdapter {
        public final InviteMembersBottomSheet sheet;
        public final SearchAdapterHelper searchAdapterHelper = new SearchAdapterHelper(false);
        /** The text searched, lower case; null while not searching. */
        public String query;
        private int lastSearchId;

        public SearchAdapter(InviteMembersBottomSheet sheet) {
            this.sheet = sheet;
            searchAdapterHelper.setDelegate(new InviteMembersSearchDelegate(this));
        }

        public void search(String text) {
            query = TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()) ? null : text.trim().toLowerCase();
            searchAdapterHelper.queryServerSearch(query, true, false, false, false, false, 0, false, 0, ++lastSearchId);
            sheet.updateRows();
        }

        /** The server answered a search: shown when it is the latest one. */
        public static void handleDataSetChanged(SearchAdapter adapter, int searchId) {
            if (searchId == adapter.lastSearchId) {
                adapter.sheet.updateRows();
            }
        }

        /** The same answer, as InviteSearchDelegate hands it on. */
        public static void onSearchDataSetChanged(SearchAdapter adapter, int searchId) {
            handleDataSetChanged(adapter, searchId);
        }

        boolean matches(TLRPC.User user) {
            if (query == null || sheet.selected.contains(user.id)) {
                return true;
            }
            String name = ContactsController.formatName(user.first_name, user.last_name).toLowerCase();
            String username = UserObject.getPublicUsername(user);
            return name.contains(query) || username != null && username.toLowerCase().contains(query);
        }
    }
}
