package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A chat's administrators, restricted users or members (the type it lists). It keeps the
 * participants it knows by user id; once the server took an edit of a user's admin or banned
 * rights, the user's entry takes the new rights and moves to the list they belong to. The
 * profile and the edit screen of a channel or supergroup open it.
 */
public class ChatUsersActivity extends UniversalFragment {

    public static final int TYPE_BANNED = 0;
    public static final int TYPE_ADMIN = 1;
    public static final int TYPE_USERS = 2;
    public static final int TYPE_KICKED = 3;
    /** The types the option slider steps through (ListAdapter.onAdapterOptionSelected). */
    public static final int[] TYPES = {TYPE_USERS, TYPE_ADMIN, TYPE_BANNED, TYPE_KICKED};
    /** Slow mode stops, the seconds a member waits between messages (0: off). */
    public static final int[] SLOWMODE_SECONDS = {0, 10, 30, 60, 300, 900, 3600};

    /** Who picked a user or heard of the participants loaded here; each event may be left out. */
    public interface ChatUsersActivityDelegate {
        default void onBanSelected(long userId) {
            ChatUsersDelegateDefaults.onBanSelected(this, userId);
        }

        default void onAdminSelected(long userId) {
            ChatUsersDelegateDefaults.onAdminSelected(this, userId);
        }

        default void onUserSelected(TLRPC.User user) {
            ChatUsersDelegateDefaults.onUserSelected(this, user);
        }

        default void onParticipantsLoaded(long chatId, TLObject response) {
            ChatUsersDelegateDefaults.onParticipantsLoaded(this, chatId, response);
        }
    }

    public final long chatId;
    public int type;
    public int selectedSlowmode;
    public ChatUsersActivityDelegate delegate;
    /** Participants by user id: TL_channelParticipant, TL_channelParticipantAdmin/Creator or TL_channelParticipantBanned. */
    public final LinkedHashMap<Long, TLRPC.ChannelParticipant> participants = new LinkedHashMap<>();
    public final ListAdapter listAdapter = new ListAdapter(this);

    public ChatUsersActivity(long chatId, int type) {
        this.chatId = chatId;
        this.type = type;
    }

    /** The admin rights of userId were changed (channels.editAdmin answered): they are an admin with the rank given. */
    public static void applyAdminRights(ChatUsersActivity activity, long userId, TLRPC.TL_chatAdminRights adminRights, String rank, TLObject response) {
        if (response instanceof TLRPC.Updates) {
            activity.getMessagesController().processUpdates((TLRPC.Updates) response, false);
        }
        TLRPC.TL_channelParticipantAdmin admin = new TLRPC.TL_channelParticipantAdmin();
        admin.user_id = userId;
        admin.admin_rights = adminRights;
        admin.rank = rank;
        activity.participants.put(userId, admin);
        if (activity.delegate != null) {
            activity.delegate.onAdminSelected(userId);
        }
        activity.updateList();
    }

    /** The banned rights of userId were changed: restricted, or removed from the chat when they may not view messages. */
    public static void applyBannedRights(ChatUsersActivity activity, long userId, TLRPC.TL_chatBannedRights bannedRights, String rank, TLObject response) {
        if (response instanceof TLRPC.Updates) {
            activity.getMessagesController().processUpdates((TLRPC.Updates) response, false);
        }
        TLRPC.TL_channelParticipantBanned banned = new TLRPC.TL_channelParticipantBanned();
        banned.user_id = userId;
        banned.banned_rights = bannedRights;
        banned.left = bannedRights != null && bannedRights.view_messages;
        activity.participants.put(userId, banned);
        if (activity.delegate != null) {
            activity.delegate.onBanSelected(userId);
        }
        activity.updateList();
    }

    /**
     * The rights editor's answer for participant userId (null: nothing was changed): the admin
     * rights (mode TYPE_ADMIN) or the banned rights apply.
     */
    public static void onRightsCallback(ChatUsersActivity activity, long userId, int mode, TLObject response, TLRPC.TL_chatAdminRights adminRights,
                                        TLRPC.TL_chatBannedRights bannedRights, String rank, boolean flag, Integer result) {
        if (result == null) {
            return;
        }
        if (mode == TYPE_ADMIN) {
            applyAdminRights(activity, userId, adminRights, rank, response);
        } else {
            applyBannedRights(activity, userId, bannedRights, rank, response);
        }
    }

    /** Which list a participant belongs to. */
    public static int typeOf(TLRPC.ChannelParticipant participant) {
        if (participant instanceof TLRPC.TL_channelParticipantAdmin || participant instanceof TLRPC.TL_channelParticipantCreator) {
            return TYPE_ADMIN;
        }
        if (participant instanceof TLRPC.TL_channelParticipantBanned) {
            return ((TLRPC.TL_channelParticipantBanned) participant).left ? TYPE_KICKED : TYPE_BANNED;
        }
        return TYPE_USERS;
    }

    private void updateList() {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        switch (type) {
            case TYPE_ADMIN:
                return LocaleController.getString(R.string.ChannelAdministrators);
            case TYPE_BANNED:
                return LocaleController.getString(R.string.ChannelPermissions);
            case TYPE_KICKED:
                return LocaleController.getString(R.string.ChannelBlacklist);
            default:
                return LocaleController.getString(R.string.ChannelMembers);
        }
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        for (java.util.Map.Entry<Long, TLRPC.ChannelParticipant> entry : participants.entrySet()) {
            int kind = typeOf(entry.getValue());
            if (kind != type && !(type == TYPE_USERS && kind == TYPE_ADMIN)) { // the members list holds its admins too
                continue;
            }
            TLRPC.User user = getMessagesController().getUser(entry.getKey());
            if (!searchAdapter.matches(user)) {
                continue;
            }
            UItem row = UItem.asButton(items.size(), user != null ? ContactsController.formatName(user.first_name, user.last_name) : String.valueOf(entry.getKey()));
            if (entry.getValue() instanceof TLRPC.TL_channelParticipantAdmin) {
                row.subtext = ((TLRPC.TL_channelParticipantAdmin) entry.getValue()).rank;
            }
            row.object = user;
            items.add(row);
        }
        searchAdapter.addFound(items);
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.object instanceof TLRPC.User && delegate != null) {
            delegate.onUserSelected((TLRPC.User) item.object);
        } else if (item.object instanceof TLRPC.User && canEditAdmins()) {
            openRightsEditor((TLRPC.User) item.object);
        }
    }

    /** A row of the list was tapped (the users list's item click listener): handled as the screen's own click. */
    public static void onUserListItemClick(ChatUsersActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView == null ? null : activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ChatUsersThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void onThemeColorSet(ChatUsersActivity activity) {
        activity.updateList();
    }

    /** The screen's option sliders: the list shown, and the slow mode delay. */
    public static class ListAdapter {
        public final ChatUsersActivity activity;

        public ListAdapter(ChatUsersActivity activity) {
            this.activity = activity;
        }

        /** The list slider (ChatUsersAdapterOptionCallback): index into TYPES. */
        public static void onAdapterOptionSelected(ListAdapter adapter, int index) {
            if (index >= 0 && index < TYPES.length) {
                adapter.activity.type = TYPES[index];
                adapter.activity.updateList();
            }
        }

        /** The slow mode slider (ChatUsersAdapterSlideCallback): index into SLOWMODE_SECONDS. */
        public static void onSlideOptionSelected(ListAdapter adapter, int index) {
            if (index >= 0 && index < SLOWMODE_SECONDS.length) {
                adapter.activity.selectedSlowmode = index;
            }
        }
    }

    /** The users list takes its taps through UserListItemClickListener (onUserListItemClick). */
    @Override
    public View createView(android.content.Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new UserListItemClickListener(this));
        actionBar.createMenu().addSearchItem(text -> searchAdapter.search(text));
        return view;
    }

    /** The search over the list: the participants whose name has the text, then other users found. */
    public final SearchAdapter searchAdapter = new SearchAdapter(this);

    /**
     * The list's search: the participants of the kind listed whose name or username has the text,
     * then the users the server finds that are not participants yet (contacts.search through
     * SearchAdapterHelper); a tap on one goes to the delegate as onUserSelected, as for a participant.
     */
    public static class SearchAdapter {
        public final ChatUsersActivity activity;
        public final org.telegram.ui.Adapters.SearchAdapterHelper searchAdapterHelper = new org.telegram.ui.Adapters.SearchAdapterHelper(true);
        /** The text searched, lower case; null while not searching. */
        public String query;
        private int lastSearchId;

        public SearchAdapter(ChatUsersActivity activity) {
            this.activity = activity;
            searchAdapterHelper.setDelegate(new SearchAdapterDelegate(this));
        }

        public void search(String text) {
            query = android.text.TextUtils.isEmpty(text) ? null : text.trim().toLowerCase();
            searchAdapterHelper.queryServerSearch(query, true, false, true, false, false, activity.chatId, false, 0, ++lastSearchId);
            activity.updateList();
        }

        /** The server answered a search: shown when it is the latest one. */
        public static void onSearchDataSetChanged(SearchAdapter adapter, int searchId) {
            if (searchId == adapter.lastSearchId) {
                adapter.activity.updateList();
            }
        }

        boolean matches(TLRPC.User user) {
            if (query == null) {
                return true;
            }
            if (user == null) {
                return false;
            }
            String username = org.telegram.messenger.UserObject.getPublicUsername(user);
            return ContactsController.formatName(user.first_name, user.last_name).toLowerCase().contains(query)
                    || username != null && username.toLowerCase().contains(query);
        }

        void addFound(ArrayList<UItem> items) {
            if (query == null) {
                return;
            }
            ArrayList<org.telegram.tgnet.TLObject> found = new ArrayList<>(searchAdapterHelper.getLocalServerSearch());
            found.addAll(searchAdapterHelper.getGlobalSearch());
            for (org.telegram.tgnet.TLObject object : found) {
                TLRPC.User user = (TLRPC.User) object;
                if (!activity.participants.containsKey(user.id)) {
                    UItem row = UItem.asButton(items.size(), ContactsController.formatName(user.first_name, user.last_name));
                    row.object = user;
                    items.add(row);
                }
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        if (!super.onFragmentCreate()) {
            return false;
        }
        loadParticipants();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getConnectionsManager().cancelRequestsForGuid(classGuid);
        super.onFragmentDestroy();
    }

    /** The participants of each kind (channels.getParticipants by filter); each answer is kept and shown. */
    public void loadParticipants() {
        TLRPC.ChannelParticipantsFilter[] filters = {new TLRPC.TL_channelParticipantsRecent(), new TLRPC.TL_channelParticipantsAdmins(),
                new TLRPC.TL_channelParticipantsBanned(), new TLRPC.TL_channelParticipantsKicked()};
        for (TLRPC.ChannelParticipantsFilter filter : filters) {
            TLRPC.TL_channels_getParticipants req = new TLRPC.TL_channels_getParticipants();
            req.channel = getMessagesController().getInputChannel(chatId);
            req.filter = filter;
            req.limit = 200;
            int reqId = getConnectionsManager().sendRequest(req, (response, error) -> org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> {
                if (!(response instanceof TLRPC.TL_channels_channelParticipants)) {
                    return;
                }
                TLRPC.TL_channels_channelParticipants res = (TLRPC.TL_channels_channelParticipants) response;
                getMessagesController().putUsers(res.users, false);
                for (TLRPC.ChannelParticipant participant : res.participants) {
                    if (userIdOf(participant) != 0) {
                        participants.put(userIdOf(participant), participant);
                    }
                }
                if (delegate != null) {
                    delegate.onParticipantsLoaded(chatId, response);
                }
                updateList();
            }));
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }
    }

    static long userIdOf(TLRPC.ChannelParticipant participant) {
        if (participant instanceof TLRPC.TL_channelParticipantAdmin) {
            return ((TLRPC.TL_channelParticipantAdmin) participant).user_id;
        } else if (participant instanceof TLRPC.TL_channelParticipantCreator) {
            return ((TLRPC.TL_channelParticipantCreator) participant).user_id;
        } else if (participant instanceof TLRPC.TL_channelParticipantBanned) {
            return ((TLRPC.TL_channelParticipantBanned) participant).user_id;
        }
        return participant instanceof TLRPC.TL_channelParticipant ? ((TLRPC.TL_channelParticipant) participant).user_id : 0;
    }

    /** Whether the account may name admins here: the chat's creator, or an admin who may add admins. */
    public boolean canEditAdmins() {
        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.add_admins);
    }

    /**
     * A tap on a user who is not the creator: ChatRightsEditActivity opens with the user's admin
     * rights; the rights chosen go out as channels.editAdmin and, once answered, apply here
     * (AdminRightsRunnable); an admin dismissed becomes a plain member again.
     */
    public void openRightsEditor(TLRPC.User user) {
        TLRPC.ChannelParticipant participant = participants.get(user.id);
        if (participant instanceof TLRPC.TL_channelParticipantCreator || org.telegram.messenger.UserObject.isUserSelf(user)) {
            return;
        }
        TLRPC.TL_channelParticipantAdmin admin = participant instanceof TLRPC.TL_channelParticipantAdmin ? (TLRPC.TL_channelParticipantAdmin) participant : null;
        ChatRightsEditActivity editor = new ChatRightsEditActivity(user.id, chatId, admin != null ? admin.admin_rights : null, admin != null ? admin.rank : null);
        editor.setDelegate((rights, rightsAdmin, rightsBanned, rank) -> getMessagesController().setUserAdminRole(chatId, user, rightsAdmin, rank, true, this, false, false, null,
                () -> {
                    if (rights == 1) {
                        new AdminRightsRunnable(this, user.id, rightsAdmin, rank, null).run();
                    } else {
                        TLRPC.TL_channelParticipant member = new TLRPC.TL_channelParticipant();
                        member.user_id = user.id;
                        participants.put(user.id, member);
                        updateList();
                    }
                },
                error -> {
                    org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> org.telegram.ui.Components.AlertsCreator.processError(currentAccount, error, this, null));
                    return true;
                }));
        presentFragment(editor);
    }
}
