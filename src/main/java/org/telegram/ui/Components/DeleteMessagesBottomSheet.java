package org.telegram.ui.Components;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.ChatActivity;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The chat's delete-messages sheet, opened by the selection's Delete: "for everyone" (the other
 * side too, in a private chat) and, for the creator or an admin of a basic group, per member whose
 * messages are selected, delete all of that member's messages and remove the member. The filters
 * pick a member's messages out of a selection (DeleteMessagePeerPredicate, DeleteMessageObjectPredicate).
 */
public class DeleteMessagesBottomSheet extends BottomSheet {

    /** Whether the message was sent by this peer (a user, a basic group or a channel). */
    public static boolean filterMessageByPeer(TLRPC.InputPeer peer, MessageObject messageObject) {
        if (peer == null || messageObject == null) {
            return false;
        }
        long peerId = peer.user_id != 0 ? peer.user_id : peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id;
        return peerId != 0 && messageObject.getFromChatId() == peerId;
    }

    /** Whether the message was sent by this user, chat or peer. */
    public static boolean filterMessageByObject(TLObject object, MessageObject messageObject) {
        return messageObject != null && AlertsCreator.matchesPeer(messageObject.getFromChatId(), object);
    }

    private static final int ROW_REVOKE = 0, ROW_DELETE_ALL = 1, ROW_BAN = 2, ROW_BUTTON = 3;

    private ChatActivity fragment;
    private TLRPC.Chat chat;
    private final HashSet<Integer> selectedIds = new HashSet<>();
    /** The rows: {kind, member id}. */
    private final ArrayList<long[]> rows = new ArrayList<>();
    private boolean revoke = true;
    private final HashSet<Long> deleteAllFrom = new HashSet<>();
    private final HashSet<Long> ban = new HashSet<>();
    /** Ids of picked members' messages found on the server (not all of them are loaded in the chat). */
    private final HashSet<Integer> foundIds = new HashSet<>();
    public RecyclerListView listView;

    public DeleteMessagesBottomSheet(ChatActivity fragment, ArrayList<MessageObject> selected) {
        super(fragment.getParentActivity(), false, fragment.getResourceProvider());
        this.fragment = fragment;
        chat = fragment.currentChat;
        ArrayList<Long> members = new ArrayList<>();
        boolean canRevoke = false;
        for (MessageObject messageObject : selected) {
            selectedIds.add(messageObject.getId());
            canRevoke |= filterMessageByDate(this, messageObject);
            long from = messageObject.getFromChatId();
            if (from > 0 && from != fragment.getUserConfig().getClientUserId() && !members.contains(from)) {
                members.add(from);
            }
        }
        if (canRevoke) {
            rows.add(new long[]{ROW_REVOKE, 0});
        }
        if (chat instanceof TLRPC.TL_chat && (chat.creator || chat.admin_rights != null)) {
            for (long member : members) {
                rows.add(new long[]{ROW_DELETE_ALL, member});
                rows.add(new long[]{ROW_BAN, member});
            }
        }
        rows.add(new long[]{ROW_BUTTON, 0});

        listView = new RecyclerListView(getContext(), resourcesProvider);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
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
            public int getItemViewType(int position) {
                return rows.get(position)[0] == ROW_BUTTON ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                if (viewType == 1) {
                    TextView button = new TextView(parent.getContext());
                    button.setText(LocaleController.getString(R.string.Delete));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    button.setTypeface(AndroidUtilities.bold());
                    button.setGravity(Gravity.CENTER);
                    button.setTextColor(getThemedColor(Theme.key_text_RedBold));
                    view = button;
                } else {
                    view = new CheckBoxCell(parent.getContext(), 1, resourcesProvider);
                }
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
                return new RecyclerListView.Holder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder.itemView instanceof CheckBoxCell) {
                    long[] row = rows.get(position);
                    ((CheckBoxCell) holder.itemView).setText(rowText(row), null, isChecked(row), false);
                }
            }
        });
        listView.setOnItemClickListener(new DeleteMessageItemClickListener(this));
        setCustomView(listView);
        setTitle(LocaleController.formatPluralString("DeleteMessagesCount", selected.size()));
    }

    private CharSequence rowText(long[] row) {
        if (row[0] == ROW_REVOKE) {
            return fragment.currentUser != null && chat == null
                    ? LocaleController.formatString(R.string.DeleteMessagesOptionAlso, UserObject.getFirstName(fragment.currentUser))
                    : LocaleController.getString(R.string.DeleteForAll);
        }
        String name = UserObject.getFirstName(fragment.getMessagesController().getUser(row[1]));
        return LocaleController.formatString(row[0] == ROW_DELETE_ALL ? R.string.DeleteAllFrom : R.string.KickFromGroupUser, name);
    }

    private boolean isChecked(long[] row) {
        return row[0] == ROW_REVOKE ? revoke : (row[0] == ROW_DELETE_ALL ? deleteAllFrom : ban).contains(row[1]);
    }

    /** A tap on an option row ticks it; the last row deletes. */
    public static void onListItemClick(DeleteMessagesBottomSheet sheet, View view, int position, float x, float y) {
        if (position < 0 || position >= sheet.rows.size()) {
            return;
        }
        long[] row = sheet.rows.get(position);
        if (row[0] == ROW_BUTTON) {
            sheet.performDelete();
            return;
        }
        if (row[0] == ROW_REVOKE) {
            sheet.revoke = !sheet.revoke;
        } else {
            HashSet<Long> set = row[0] == ROW_DELETE_ALL ? sheet.deleteAllFrom : sheet.ban;
            if (!set.remove(row[1])) {
                set.add(row[1]);
            }
        }
        if (view instanceof CheckBoxCell) {
            ((CheckBoxCell) view).setChecked(sheet.isChecked(row), true);
        }
    }

    /** One of the messages the sheet deletes: selected, or sent by a member whose messages all go. */
    public static boolean filterMessage(DeleteMessagesBottomSheet sheet, MessageObject messageObject) {
        return sheet.selectedIds.contains(messageObject.getId()) || sheet.foundIds.contains(messageObject.getId())
                || sheet.deleteAllFrom.contains(messageObject.getFromChatId());
    }

    /**
     * Whether "for everyone" reaches the message: any sent one in a private chat; in a group the
     * user's own within the revoke time limit, or any for the group's creator or an admin.
     */
    public static boolean filterMessageByDate(DeleteMessagesBottomSheet sheet, MessageObject messageObject) {
        if (!messageObject.isSent() || messageObject.getId() <= 0) {
            return false;
        }
        TLRPC.Chat chat = sheet.chat;
        if (chat == null || chat.creator || chat.admin_rights != null) {
            return true;
        }
        int now = sheet.fragment.getConnectionsManager().getCurrentTime();
        return messageObject.isOut() && now - messageObject.messageOwner.date <= sheet.fragment.getMessagesController().revokeTimeLimit;
    }

    /** Whether the message is on the server (so it is deleted there); one still sending only leaves the list. */
    public static boolean filterMessageByState(DeleteMessagesBottomSheet sheet, MessageObject messageObject) {
        return messageObject.isSent() && messageObject.getId() > 0;
    }

    /**
     * Removes the picked members (messages.deleteChatUser), finds all messages of the members
     * whose messages all go (messages.search by sender), then deletes: "for everyone" where it
     * reaches, else for this account only.
     */
    private void performDelete() {
        dismiss();
        fragment.clearSelectionMode();
        for (long member : ban) {
            TLRPC.TL_messages_deleteChatUser req = new TLRPC.TL_messages_deleteChatUser();
            req.chat_id = chat.id;
            req.user_id = fragment.getMessagesController().getInputUser(member);
            fragment.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.Updates) {
                    fragment.getMessagesController().processUpdates((TLRPC.Updates) response, false);
                } else if (error != null && fragment.getFragmentView() != null) {
                    BulletinFactory.of(fragment).showForError(error);
                }
            }));
        }
        int[] pending = {deleteAllFrom.size()};
        if (pending[0] == 0) {
            deleteFound();
            return;
        }
        for (long member : deleteAllFrom) {
            searchFrom(member, 0, pending);
        }
    }

    /** One page of messages.search by sender, older than offsetId; a full page is followed by the next one. */
    private void searchFrom(long member, int offsetId, int[] pending) {
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        req.peer = fragment.getMessagesController().getInputPeer(fragment.getDialogId());
        req.from_id = fragment.getMessagesController().getInputPeer(member);
        req.q = "";
        req.filter = new TLRPC.TL_inputMessagesFilterEmpty();
        req.offset_id = offsetId;
        req.limit = 100;
        fragment.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.messages_Messages) {
                ArrayList<TLRPC.Message> messages = ((TLRPC.messages_Messages) response).messages;
                for (TLRPC.Message message : messages) {
                    foundIds.add(message.id);
                }
                if (messages.size() >= req.limit) {
                    searchFrom(member, messages.get(messages.size() - 1).id, pending);
                    return;
                }
            }
            if (--pending[0] == 0) {
                deleteFound();
            }
        }));
    }

    private void deleteFound() {
        ArrayList<MessageObject> loaded = new ArrayList<>(fragment.messages);
        loaded.removeIf(new DeleteMessageSheetPredicate(this).negate());
        HashSet<Integer> everyone = new HashSet<>();
        if (revoke && chat != null && (chat.creator || chat.admin_rights != null)) {
            everyone.addAll(foundIds);
        }
        HashSet<Integer> onlyMine = new HashSet<>(foundIds);
        ArrayList<Integer> local = new ArrayList<>();
        for (MessageObject messageObject : loaded) {
            if (!filterMessageByState(this, messageObject)) {
                local.add(messageObject.getId());
            } else if (revoke && filterMessageByDate(this, messageObject)) {
                everyone.add(messageObject.getId());
            } else {
                onlyMine.add(messageObject.getId());
            }
        }
        onlyMine.removeAll(everyone);
        fragment.onMessagesDeleted(local);
        deleteOnServer(everyone, true);
        deleteOnServer(onlyMine, false);
    }

    /** messages.deleteMessages; on success the messages leave the chat, else the error as a bulletin. */
    private void deleteOnServer(HashSet<Integer> ids, boolean forEveryone) {
        if (ids.isEmpty()) {
            return;
        }
        TLRPC.TL_messages_deleteMessages req = new TLRPC.TL_messages_deleteMessages();
        req.revoke = forEveryone;
        req.id.addAll(ids);
        fragment.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                if (fragment.getFragmentView() != null) {
                    BulletinFactory.of(fragment).showForError(error);
                }
                return;
            }
            fragment.onMessagesDeleted(new ArrayList<>(req.id));
        }));
    }
}
