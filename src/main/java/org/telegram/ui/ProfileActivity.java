package org.telegram.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;

/**
 * The profile of a user, a group or a channel: name and status on top, then the public link,
 * the bio (a user's about text), the notifications switch, the count of shared media, another
 * user's label and block switches (UserLabelPresenter, through BanLabelCallback) and, for a
 * basic group, its members (a tap opens the member's profile); a channel or supergroup has rows
 * to its members and, for its creator or an admin, its administrators, and Edit (ChatEditActivity).
 *
 * Arguments: user_id, or chat_id (a group or channel, positive id).
 */
public class ProfileActivity extends BaseFragment implements app.brivebex.BanLabelCallback {

    public static final int ROW_LINK = 1;
    public static final int ROW_BIO = 2;
    public static final int ROW_NOTIFICATIONS = 3;
    public static final int ROW_MEDIA = 4;
    public static final int ROW_MEMBERS_HEADER = 5;
    public static final int ROW_MEMBER = 6;
    public static final int ROW_ADD_MEMBERS = 8;
    public static final int ROW_LABEL = 11;
    public static final int ROW_BAN = 12;
    private static final int MENU_NOTIFICATION_SETTINGS = 1;

    /** One line of the list: its kind, and for a member row the member's user id. */
    public static class Row {
        public final int type;
        public final long userId;

        Row(int type, long userId) {
            this.type = type;
            this.userId = userId;
        }
    }

    public TLRPC.User currentUser;
    public TLRPC.Chat currentChat;
    private long dialogId;
    /** Bio from users.getFullUser (users) or null. */
    public String about;
    /** Member ids of a basic group from messages.getFullChat, in the server's order. */
    public final ArrayList<Long> members = new ArrayList<>();
    /** Photos, videos and files in the dialog (messages.search by filter); -1 until counted. */
    public int sharedMediaCount = -1;
    private int mediaCountsPending;
    private int mediaCountSum;
    public final ArrayList<Row> rows = new ArrayList<>();
    /** Another user's label and block switches (null for the own profile and for chats). */
    public app.brivebex.UserLabelPresenter labelPresenter;
    public boolean labelOn;
    public String labelName = "";
    public boolean banned;

    private TextView nameTextView;
    private TextView statusTextView;
    private RecyclerListView listView;
    private ListAdapter listAdapter;

    public ProfileActivity(Bundle args) {
        super(args);
    }

    /** The profile of a dialog id (a user's id, or minus a chat's id). */
    public static ProfileActivity of(long dialogId) {
        Bundle args = new Bundle();
        if (DialogObject.isUserDialog(dialogId)) {
            args.putLong("user_id", dialogId);
        } else {
            args.putLong("chat_id", -dialogId);
        }
        return new ProfileActivity(args);
    }

    @Override
    public boolean onFragmentCreate() {
        long userId = arguments == null ? 0 : arguments.getLong("user_id", 0);
        long chatId = arguments == null ? 0 : arguments.getLong("chat_id", 0);
        if (userId != 0) {
            currentUser = getMessagesController().getUser(userId);
            if (currentUser == null) {
                return false;
            }
            dialogId = userId;
            if (!UserObject.isUserSelf(currentUser)) {
                labelPresenter = new app.brivebex.UserLabelPresenter(this);
            }
        } else if (chatId != 0) {
            currentChat = getMessagesController().getChat(chatId);
            if (currentChat == null) {
                return false;
            }
            dialogId = -chatId;
        } else {
            return false;
        }
        super.onFragmentCreate();
        if (currentUser != null) {
            getMessagesController().loadFullUser(currentUser, classGuid, true, full -> {
                about = full != null ? full.about : null;
                updateRows();
            });
        } else if (!ChatObject.isChannel(currentChat)) {
            loadMembers();
        }
        countSharedMedia();
        updateRows();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getConnectionsManager().cancelRequestsForGuid(classGuid);
        super.onFragmentDestroy();
    }

    public long getDialogId() {
        return dialogId;
    }

    /** messages.getFullChat: keeps the group's full info and its member list. */
    private void loadMembers() {
        TLRPC.TL_messages_getFullChat req = new TLRPC.TL_messages_getFullChat();
        req.chat_id = currentChat.id;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.TL_messages_chatFull)) {
                return;
            }
            TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
            getMessagesController().putUsers(res.users, false);
            getMessagesController().putChats(res.chats, false);
            getMessagesController().putChatFull(res.full_chat);
            members.clear();
            if (res.full_chat instanceof TLRPC.TL_chatFull && ((TLRPC.TL_chatFull) res.full_chat).participants != null) {
                for (TLRPC.ChatParticipant participant : ((TLRPC.TL_chatFull) res.full_chat).participants.participants) {
                    members.add(participant.user_id);
                }
            }
            about = res.full_chat.about;
            updateRows();
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    /** Counts photos and videos, and files, of the dialog with one messages.search for each. */
    private void countSharedMedia() {
        TLRPC.MessagesFilter[] filters = {new TLRPC.TL_inputMessagesFilterPhotoVideo(), new TLRPC.TL_inputMessagesFilterDocument()};
        mediaCountsPending = filters.length;
        mediaCountSum = 0;
        for (TLRPC.MessagesFilter filter : filters) {
            TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
            req.peer = getMessagesController().getInputPeer(dialogId);
            req.q = "";
            req.filter = filter;
            req.limit = 100;
            int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.messages_Messages) {
                    TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
                    mediaCountSum += Math.max(res.count, res.messages.size());
                }
                if (--mediaCountsPending == 0) {
                    sharedMediaCount = mediaCountSum;
                    updateRows();
                }
            }));
            getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        }
    }

    /** The dialog's public username, or null. */
    public String getUsername() {
        String username = currentUser != null ? currentUser.username : currentChat.username;
        return TextUtils.isEmpty(username) ? null : username;
    }

    /** Notifications are on unless the dialog is muted (its "notify2_" setting). */
    public boolean isNotificationsEnabled() {
        return !getMessagesController().isDialogMuted(dialogId, 0);
    }

    /** Turns the dialog's notifications on (default setting) or off (muted for good). */
    public void setNotificationsEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        if (enabled) {
            editor.remove("notify2_" + dialogId);
        } else {
            editor.putInt("notify2_" + dialogId, 2);
        }
        editor.apply();
        updateRows();
    }

    /** The line under the name: the user's last seen, or the count of members or subscribers. */
    public String getStatusText() {
        if (currentUser != null) {
            return UserObject.isBot(currentUser) ? "bot" : LocaleController.formatUserStatus(currentAccount, currentUser);
        }
        int count = currentChat.participants_count;
        if (!ChatObject.isChannel(currentChat) && !members.isEmpty()) {
            count = members.size();
        }
        return LocaleController.formatPluralString(ChatObject.isChannel(currentChat) && !currentChat.megagroup
                ? "Subscribers" : "Members", count);
    }

    private void updateRows() {
        rows.clear();
        if (getUsername() != null || canInviteViaLink()) {
            rows.add(new Row(ROW_LINK, 0));
        }
        if (!TextUtils.isEmpty(about)) {
            rows.add(new Row(ROW_BIO, 0));
        }
        rows.add(new Row(ROW_NOTIFICATIONS, 0));
        rows.add(new Row(ROW_MEDIA, 0));
        if (labelPresenter != null) {
            rows.add(new Row(ROW_LABEL, 0));
            rows.add(new Row(ROW_BAN, 0));
        }
        addChatUsersRows();
        if (!members.isEmpty()) {
            rows.add(new Row(ROW_MEMBERS_HEADER, 0));
            for (long id : members) {
                rows.add(new Row(ROW_MEMBER, id));
            }
            rows.add(new Row(ROW_ADD_MEMBERS, 0));
        }
        if (statusTextView != null) {
            statusTextView.setText(getStatusText());
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(LocaleController.getString(R.string.Info));
        actionBar.setActionBarMenuOnItemClick(new ProfileMenuHandler(this));

        ActionBarMenuItem bell = actionBar.createMenu().addItem(MENU_NOTIFICATION_SETTINGS, R.drawable.msg2_notifications);
        bell.setContentDescription(LocaleController.getString(R.string.ProfileNotificationSettings));
        bell.getIconView().setContentDescription(bell.getContentDescription());
        if (currentUser != null && UserObject.getPublicUsername(currentUser) != null) {
            ActionBarMenuItem share = actionBar.createMenu().addItem(ProfileMenuHandler.MENU_SHARE, R.drawable.ic_useful_share);
            share.setContentDescription(LocaleController.getString(R.string.ProfileShare));
            share.getIconView().setContentDescription(share.getContentDescription());
        }
        if (ChatObject.hasAdminRights(currentChat)) {
            actionBar.createMenu().addItem(ProfileMenuHandler.MENU_EDIT, LocaleController.getString(R.string.Edit));
        }

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        nameTextView.setTypeface(AndroidUtilities.bold());
        nameTextView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setText(currentUser != null ? UserObject.getUserName(currentUser) : currentChat.title);
        contentView.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 21, 16, 21, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
        statusTextView.setText(getStatusText());
        contentView.addView(statusTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 21, 2, 21, 8));

        listView = new RecyclerListView(context, getResourceProvider());
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ProfileItemClickListener(this, context, dialogId));
        listView.setOnItemLongClickListener((view, position) -> onListItemLongClick(this, position));
        contentView.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f, 0, 0, 0, 0));
        fragmentView = contentView;
        if (labelPresenter != null) {
            labelPresenter.loadUserLabels(currentUser.id);
        }
        return fragmentView;
    }

    /**
     * A tap on a row: the link is copied, the switch turns notifications on or off, "Shared media"
     * opens the dialog's media page, a member opens that member's profile.
     */
    public static void onListItemClick(ProfileActivity activity, Context context, long dialogId, View view, int position, float x, float y) {
        if (position < 0 || position >= activity.rows.size() || activity.getParentActivity() == null) {
            return;
        }
        Row row = activity.rows.get(position);
        if (row.type == ROW_LINK && activity.getUsername() == null) {
            activity.showDialog(new org.telegram.ui.Components.PermanentLinkBottomSheet(context, false, activity,
                    activity.getMessagesController().getChatFull(activity.currentChat.id), activity.currentChat.id, ChatObject.isChannel(activity.currentChat)));
        } else if (row.type == ROW_LINK) {
            AndroidUtilities.addToClipboard("https://t.me/" + activity.getUsername());
            BulletinFactory.of(activity).createSimpleBulletin(0, LocaleController.getString(R.string.LinkCopied)).show();
        } else if (row.type == ROW_NOTIFICATIONS) {
            boolean enabled = !activity.isNotificationsEnabled();
            activity.setNotificationsEnabled(enabled);
            if (view instanceof TextCheckCell) {
                ((TextCheckCell) view).setChecked(enabled);
            }
        } else if (row.type == ROW_LABEL && activity.labelOn) {
            activity.labelPresenter.removeUserLabel(activity.currentUser.id);
        } else if (row.type == ROW_LABEL) {
            activity.labelPresenter.addLabelForUser(activity.currentUser);
        } else if (row.type == ROW_BAN && activity.banned) {
            activity.labelPresenter.unbanUser(activity.currentUser.id);
        } else if (row.type == ROW_BAN) {
            activity.labelPresenter.banUser(activity.currentUser);
        } else if (row.type == ROW_ADD_MEMBERS) {
            androidx.collection.LongSparseArray<org.telegram.tgnet.TLObject> ignore = new androidx.collection.LongSparseArray<>();
            for (long id : activity.members) {
                ignore.put(id, activity.getMessagesController().getUser(id));
            }
            org.telegram.ui.Components.InviteMembersBottomSheet sheet = new org.telegram.ui.Components.InviteMembersBottomSheet(context,
                    activity.getCurrentAccount(), ignore, activity.currentChat.id, activity, activity.getResourceProvider());
            sheet.setDelegate(new ProfileContactsDelegate(activity));
            activity.showDialog(sheet);
        } else if (row.type == ROW_MEDIA) {
            Bundle args = new Bundle();
            args.putLong("dialog_id", dialogId);
            args.putInt("type", org.telegram.ui.Components.MediaActivity.TYPE_MEDIA);
            activity.presentFragment(new org.telegram.ui.Components.MediaActivity(args, null));
        } else if (row.type == ROW_MEMBER && row.userId != dialogId) {
            activity.presentFragment(ProfileActivity.of(row.userId));
        } else if (row.type == ROW_CHAT_USERS || row.type == ROW_ADMINS) {
            activity.presentFragment(new ChatUsersActivity(activity.currentChat.id, row.type == ROW_ADMINS ? ChatUsersActivity.TYPE_ADMIN : ChatUsersActivity.TYPE_USERS));
        }
    }

    /**
     * Users picked in GroupCreateActivity join the basic group (messages.addChatUser, each seeing
     * the last fwdCount messages); the member list is loaded again once all answered.
     */
    public static void onUsersSelected(ProfileActivity activity, ArrayList<TLRPC.User> users, int fwdCount) {
        if (activity.currentChat == null || users.isEmpty()) {
            return;
        }
        int[] pending = {users.size()};
        for (TLRPC.User user : users) {
            TLRPC.TL_messages_addChatUser req = new TLRPC.TL_messages_addChatUser();
            req.chat_id = activity.currentChat.id;
            req.user_id = activity.getMessagesController().getInputUser(user);
            req.fwd_limit = fwdCount;
            activity.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error != null && activity.getParentActivity() != null) {
                    BulletinFactory.of(activity).createSimpleBulletin(0, error.text).show();
                }
                if (--pending[0] == 0) {
                    activity.loadMembers();
                }
            }));
        }
    }

    /** A theme colour was set: the rows are bound again with the new colours. */
    public static void onThemeDescriptionColorSet(ProfileActivity activity) {
        if (activity.listView != null) {
            activity.listView.setAdapter(activity.listAdapter);
        }
        if (activity.nameTextView != null) {
            activity.nameTextView.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
            activity.statusTextView.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ProfileThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int type = holder.getItemViewType();
            return type == ROW_LINK || type == ROW_NOTIFICATIONS || type == ROW_LABEL || type == ROW_BAN || type == ROW_MEMBER
                    || type == ROW_ADD_MEMBERS || type == ROW_MEDIA || type == ROW_CHAT_USERS || type == ROW_ADMINS;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = viewType == ROW_NOTIFICATIONS || viewType == ROW_LABEL || viewType == ROW_BAN ? new TextCheckCell(parent.getContext(), getResourceProvider())
                    : new TextCell(parent.getContext(), getResourceProvider());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.type == ROW_NOTIFICATIONS) {
                ((TextCheckCell) holder.itemView).setTextAndCheck(LocaleController.getString(R.string.Notifications), isNotificationsEnabled(), true);
                return;
            } else if (row.type == ROW_LABEL) {
                ((TextCheckCell) holder.itemView).setTextAndValueAndCheck(LocaleController.getString(R.string.mark_user),
                        labelOn ? labelName : LocaleController.getString(R.string.mark_user_desc), labelOn, 0, false, true);
                return;
            } else if (row.type == ROW_BAN) {
                ((TextCheckCell) holder.itemView).setTextAndValueAndCheck(LocaleController.getString(R.string.profile_ban_user_title),
                        LocaleController.getString(R.string.profile_ban_user_desc), banned, 0, false, true);
                return;
            }
            TextCell cell = (TextCell) holder.itemView;
            if (row.type == ROW_LINK) {
                if (getUsername() == null) {
                    cell.setText(LocaleController.getString(R.string.InviteLink), true);
                } else {
                    cell.setTextAndValue("t.me/" + getUsername(), LocaleController.getString(R.string.Username), true);
                }
            } else if (row.type == ROW_BIO) {
                cell.setTextAndValue(about, LocaleController.getString(R.string.UserBio), true);
            } else if (row.type == ROW_MEDIA) {
                cell.setTextAndValue(LocaleController.getString(R.string.SharedMedia), sharedMediaCount < 0 ? "" : String.valueOf(sharedMediaCount), true);
            } else if (row.type == ROW_CHAT_USERS || row.type == ROW_ADMINS) {
                bindChatUsersRow(cell, row.type);
            } else if (row.type == ROW_MEMBERS_HEADER) {
                cell.setText(LocaleController.getString(R.string.Members), false);
                cell.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
            } else if (row.type == ROW_ADD_MEMBERS) {
                cell.setText(LocaleController.getString(R.string.GroupCreateAddMembers), true);
                cell.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
            } else if (row.type == ROW_MEMBER) {
                TLRPC.User user = getMessagesController().getUser(row.userId);
                cell.setTextAndValue(user != null ? UserObject.getUserName(user) : String.valueOf(row.userId),
                        user != null ? LocaleController.formatUserStatus(currentAccount, user) : "", true);
            }
        }
    }

    /** The profile with a shared-media state loaded before (null: the profile loads its own). */
    public ProfileActivity(Bundle args, Object sharedMediaPreloader) {
        this(args);
    }

    /** A group or channel without a public username that the user created or administers: its link row is the invite link. */
    public boolean canInviteViaLink() {
        return currentChat != null && (currentChat.creator || currentChat.admin_rights != null);
    }

    /** The profile's animated factors (ProfileFactorListener), by animator id. */
    public final android.util.SparseArray<Float> factors = new android.util.SparseArray<>();

    /** An animator of the profile moved: the factor is kept under its id and the page drawn again. */
    public static void onFactorChanged(ProfileActivity activity, int id, float factor, float fraction, animator.FactorAnimator animator) {
        activity.factors.put(id, factor);
        if (activity.fragmentView != null) {
            activity.fragmentView.invalidate();
        }
    }

    /** The option of a member's dialog that removes the member from the group. */
    public static final int MEMBER_OPTION_REMOVE = 0;

    /**
     * A long press on a member of a basic group the user created: a dialog asks whether to remove
     * the member, and Remove hands MEMBER_OPTION_REMOVE to ProfileMemberCallback. Returns whether
     * the press was taken.
     */
    public static boolean onListItemLongClick(ProfileActivity activity, int position) {
        if (position < 0 || position >= activity.rows.size() || activity.currentChat == null || !activity.currentChat.creator
                || activity.rows.get(position).type != ROW_MEMBER) {
            return false;
        }
        TLRPC.User user = activity.getMessagesController().getUser(activity.rows.get(position).userId);
        if (user == null || UserObject.isUserSelf(user)) {
            return false;
        }
        TLRPC.TL_chatParticipant participant = new TLRPC.TL_chatParticipant();
        participant.user_id = user.id;
        ProfileMemberCallback callback = new ProfileMemberCallback(activity, null, user, participant, false, null);
        org.telegram.ui.ActionBar.AlertDialog.Builder builder = new org.telegram.ui.ActionBar.AlertDialog.Builder(activity.getParentActivity());
        builder.setTitle(UserObject.getUserName(user));
        builder.setMessage(LocaleController.getString(R.string.ProfileRemoveMemberText));
        builder.setPositiveButton(LocaleController.getString(R.string.Remove), (dialog, which) -> callback.run(MEMBER_OPTION_REMOVE));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        activity.showDialog(builder.create());
        return true;
    }

    /**
     * The option picked for a member (ProfileMemberCallback; channelParticipant, flag and text are
     * a supergroup member's entry, which this profile does not list): MEMBER_OPTION_REMOVE removes
     * the user from the basic group (messages.deleteChatUser) and the members load again; a refusal
     * shows as a note.
     */
    public static void onParticipantResult(ProfileActivity activity, TLRPC.ChannelParticipant channelParticipant, TLRPC.User user, TLRPC.ChatParticipant chatParticipant, boolean flag, String text, Integer option) {
        if (option == null || option != MEMBER_OPTION_REMOVE || activity.currentChat == null || user == null) {
            return;
        }
        TLRPC.TL_messages_deleteChatUser req = new TLRPC.TL_messages_deleteChatUser();
        req.chat_id = activity.currentChat.id;
        req.user_id = activity.getMessagesController().getInputUser(user);
        activity.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                BulletinFactory.of(activity).createSimpleBulletin(0, error.text).show();
                return;
            }
            if (response instanceof TLRPC.Updates) {
                activity.getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
            activity.loadMembers();
        }));
    }

    /** A channel's or supergroup's members list (its count), and its administrators for the creator or an admin. */
    public static final int ROW_CHAT_USERS = 9;
    public static final int ROW_ADMINS = 10;

    private void addChatUsersRows() {
        if (!ChatObject.isChannel(currentChat)) {
            return;
        }
        boolean admin = ChatObject.hasAdminRights(currentChat);
        if (admin || currentChat.megagroup) {
            rows.add(new Row(ROW_CHAT_USERS, 0));
        }
        if (admin) {
            rows.add(new Row(ROW_ADMINS, 0));
        }
    }

    private void bindChatUsersRow(TextCell cell, int type) {
        if (type == ROW_ADMINS) {
            cell.setText(LocaleController.getString(R.string.ChannelAdministrators), true);
        } else {
            cell.setTextAndValue(LocaleController.getString(currentChat.megagroup ? R.string.ChannelMembers : R.string.ChannelSubscribers),
                    String.valueOf(currentChat.participants_count), true);
        }
    }

    /** Back from the chat's edit screens: the name and rows show what was saved. */
    @Override
    public void onResume() {
        super.onResume();
        if (nameTextView != null && currentChat != null) {
            nameTextView.setText(currentChat.title);
        }
        updateRows();
    }

    // ---- Members of the profile's handlers (ProfileUserRunnable, ProfileSetConsumer, ProfileActionRunnable).

    /** A user's action from the profile: their chat opens (chat), else their profile; closeThis takes this profile away. */
    public static void runUserAction(ProfileActivity activity, TLRPC.User user, String title, boolean chat, boolean closeThis) {
        if (user == null) {
            return;
        }
        activity.getMessagesController().putUser(user, false);
        activity.presentFragment(chat ? ChatActivity.of(user.id) : ProfileActivity.of(user.id), closeThis);
    }

    /** The group's member ids came as a set: the members rows show those. */
    public static void onHashSetResult(ProfileActivity activity, java.util.HashSet ids) {
        activity.members.clear();
        for (Object id : ids) {
            activity.members.add((Long) id);
        }
        activity.updateRows();
    }

    /** A many-choice row's pick: the checked items are kept under key in the account's settings and the row shows them. */
    public static void runViewAction(ProfileActivity activity, View view, String key, int position, boolean[] checked, String[] items, String label) {
        StringBuilder value = new StringBuilder();
        for (int a = 0; a < items.length && a < checked.length; a++) {
            if (checked[a]) {
                value.append(value.length() > 0 ? ", " : "").append(items[a]);
            }
        }
        activity.getMessagesController().getMainSettings().edit().putString(key, value.toString()).apply();
        if (view instanceof TextCell) {
            ((TextCell) view).setTextAndValue(label, value.toString(), true);
        }
    }

    /** The glass over the profile shows its page: the page drawn into canvas within position. */
    public static void captureBlur(ProfileActivity activity, android.graphics.Canvas canvas, android.graphics.RectF position) {
        org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(activity.fragmentView, canvas, position);
    }

    /** The glass over one of the profile's views shows that view. */
    public static void captureViewForBlur(android.view.View view, android.graphics.Canvas canvas, android.graphics.RectF position) {
        org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(view, canvas, position);
    }

    /** The glass shows what lies under the profile (behind), then the profile's page over it. */
    public static void captureBlurChained(ProfileActivity activity, org.telegram.ui.Components.blur3.capture.IBlur3Capture behind, android.graphics.Canvas canvas, android.graphics.RectF position) {
        if (behind != null) {
            behind.capture(canvas, position);
        }
        captureBlur(activity, canvas, position);
    }

    // ---- BanLabelCallback: UserLabelPresenter's answers for the label and block switches.

    @Override
    public void changeLabelToggle(boolean status, String label) {
        labelOn = status;
        labelName = label;
        updateRows();
    }

    @Override
    public void changeBanUserToggle(boolean status) {
        banned = status;
        updateRows();
    }

    @Override
    public kotlinx.coroutines.CoroutineScope getViewScope() {
        return fragmentView == null ? null : app.scope.ViewScopes.getViewScope(fragmentView);
    }

    @Override
    public BaseFragment getBaseFragment() {
        return this;
    }
}
