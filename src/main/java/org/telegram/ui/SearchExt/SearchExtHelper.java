package org.telegram.ui.SearchExt;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Locale;

import app.search.SearchEntries;

/**
 * Server searches for dialogs (contacts.search): public groups and channels by title or username,
 * or users by username. Results come back on the UI thread as SearchEntries, a section label
 * followed by one DialogSearchItem per match.
 */
public class SearchExtHelper {

    /** searchType values of DialogSearchItem: a user found by name, a group or channel. */
    public static final int TYPE_USER = 0;
    public static final int TYPE_CHAT = 1;

    /** matchOriginType values: the match is in the name, or in the username. */
    public static final int MATCH_NAME = 0;
    public static final int MATCH_USERNAME = 1;

    public interface SearchListener {
        void onSearch(SearchEntries entries);

        void onErrorMessage(String error);
    }

    /** One found dialog with the texts its row shows. */
    public static class DialogSearchItem {
        public TLObject searchObject;
        public String searchName;
        public String searchDescription;
        public int searchType;
        public int matchOriginType;
        public Object extraData;
        /** The dialog the row stands for; rows of one dialog are equal. Null: the row stands alone. */
        public Long key;

        public DialogSearchItem() {
        }

        public DialogSearchItem(long dialogId) {
            key = dialogId;
        }

        /** Takes the other row's found data (its object, texts, hits), keeping this row's type. */
        public void mergeWithOutType(DialogSearchItem other) {
            if (other.searchObject != null) {
                searchObject = other.searchObject;
            }
            if (other.searchName != null) {
                searchName = other.searchName;
            }
            if (other.searchDescription != null) {
                searchDescription = other.searchDescription;
            }
            if (other.extraData != null) {
                extraData = other.extraData;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (key == null || !(obj instanceof DialogSearchItem)) {
                return this == obj;
            }
            return key.equals(((DialogSearchItem) obj).key);
        }

        @Override
        public int hashCode() {
            return key == null ? System.identityHashCode(this) : key.hashCode();
        }
    }

    /** Public groups and channels whose title or username contains query. Returns the request id. */
    public static int searchGroup(String query, SearchListener listener) {
        return search(query, false, listener);
    }

    /** Users whose username starts with query (a leading @ is ignored). Returns the request id. */
    public static int searchByUserName(String query, SearchListener listener) {
        return search(query.startsWith("@") ? query.substring(1) : query, true, listener);
    }

    public static void cancelRequest(int requestId) {
        ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(requestId, true);
    }

    private static int search(String query, boolean users, SearchListener listener) {
        int account = UserConfig.selectedAccount;
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = query;
        req.limit = 50;
        return ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null || !(response instanceof TLRPC.TL_contacts_found)) {
                listener.onErrorMessage(error != null ? error.text : "");
                return;
            }
            TLRPC.TL_contacts_found found = (TLRPC.TL_contacts_found) response;
            MessagesController.getInstance(account).putUsers(found.users, false);
            MessagesController.getInstance(account).putChats(found.chats, false);
            listener.onSearch(toEntries(found, query, users));
        }));
    }

    /** The rows for a contacts.search answer: users by username, or chats by title or username. */
    public static SearchEntries toEntries(TLRPC.TL_contacts_found found, String query, boolean users) {
        String q = query.toLowerCase(Locale.ROOT);
        ArrayList<DialogSearchItem> items = new ArrayList<>();
        if (users) {
            for (TLRPC.User user : found.users) {
                if (user.username != null && user.username.toLowerCase(Locale.ROOT).startsWith(q)) {
                    DialogSearchItem item = new DialogSearchItem();
                    item.searchObject = user;
                    item.searchName = org.telegram.messenger.ContactsController.formatName(user.first_name, user.last_name);
                    item.searchDescription = "@" + user.username;
                    item.searchType = TYPE_USER;
                    item.matchOriginType = MATCH_USERNAME;
                    items.add(item);
                }
            }
        } else {
            for (TLRPC.Chat chat : found.chats) {
                boolean byName = chat.title != null && chat.title.toLowerCase(Locale.ROOT).contains(q);
                boolean byUsername = chat.username != null && chat.username.toLowerCase(Locale.ROOT).contains(q);
                if (!byName && !byUsername) {
                    continue;
                }
                DialogSearchItem item = new DialogSearchItem();
                item.searchObject = chat;
                item.searchName = chat.title;
                item.searchDescription = chat.username != null ? "@" + chat.username : null;
                item.searchType = TYPE_CHAT;
                item.matchOriginType = byName ? MATCH_NAME : MATCH_USERNAME;
                items.add(item);
            }
        }
        SearchEntries entries = new SearchEntries();
        if (!items.isEmpty()) {
            SearchEntries.ResultGroup group = new SearchEntries.ResultGroup(users ? TYPE_USER : TYPE_CHAT,
                    LocaleController.getString("GlobalSearch", R.string.GlobalSearch), null, null, Integer.MAX_VALUE);
            group.items.addAll(items);
            entries.addGroup(group);
        }
        return entries;
    }

    /** Answers of the dialog screen's searches: the found rows, or why none came. */
    public interface DialogSearchListener {
        void onSearch(ArrayList dialogSearchItems);

        void onErrorMessage(String error);
    }

    /**
     * Users, groups and channels the server finds by name or username (contacts.search), one row
     * per peer with searchType 9; helpMini keeps the request so a newer search cancels it.
     */
    public static void globalSearch(String query, SearchHelpMini helpMini, DialogSearchListener listener) {
        int account = UserConfig.selectedAccount;
        String q = query == null ? "" : query.trim();
        if (q.startsWith("@")) {
            q = q.substring(1);
        }
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = q;
        req.limit = 20;
        helpMini.cancel();
        helpMini.requestId = ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.TL_contacts_found)) {
                listener.onErrorMessage(error != null ? error.text : "");
                return;
            }
            TLRPC.TL_contacts_found found = (TLRPC.TL_contacts_found) response;
            MessagesController.getInstance(account).putUsers(found.users, false);
            MessagesController.getInstance(account).putChats(found.chats, false);
            ArrayList<DialogSearchItem> items = new ArrayList<>();
            for (TLRPC.User user : found.users) {
                DialogSearchItem item = new DialogSearchItem(user.id);
                item.searchObject = user;
                item.searchName = org.telegram.messenger.ContactsController.formatName(user.first_name, user.last_name);
                item.searchType = 9;
                items.add(item);
            }
            for (TLRPC.Chat chat : found.chats) {
                DialogSearchItem item = new DialogSearchItem(-chat.id);
                item.searchObject = chat;
                item.searchName = chat.title;
                item.searchType = 9;
                items.add(item);
            }
            listener.onSearch(items);
        });
    }

    /**
     * Messages holding query, one row per dialog (searchType 5) with its hits (MessageObjects,
     * newest first) as extraData: in dialogId only (messages.search), else in every chat
     * (messages.searchGlobal; folderId 1 = the archive). Dates are unix seconds, 0 = open.
     */
    public static void messageSearch(String query, long dialogId, int minDate, int maxDate, int folderId, DialogSearchListener listener) {
        int account = UserConfig.selectedAccount;
        MessagesController controller = MessagesController.getInstance(account);
        TLObject request;
        if (dialogId != 0) {
            TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
            req.peer = controller.getInputPeer(dialogId);
            req.q = query == null ? "" : query;
            req.filter = new TLRPC.TL_inputMessagesFilterEmpty();
            req.min_date = minDate;
            req.max_date = maxDate;
            req.limit = 50;
            request = req;
        } else {
            TLRPC.TL_messages_searchGlobal req = new TLRPC.TL_messages_searchGlobal();
            req.q = query == null ? "" : query;
            req.filter = new TLRPC.TL_inputMessagesFilterEmpty();
            if (folderId != 0) {
                req.flags |= 1;
                req.folder_id = folderId;
            }
            req.min_date = minDate;
            req.max_date = maxDate;
            req.offset_peer = new TLRPC.TL_inputPeerEmpty();
            req.limit = 50;
            request = req;
        }
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.messages_Messages)) {
                listener.onErrorMessage(error != null ? error.text : "");
                return;
            }
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
            controller.putUsers(res.users, false);
            controller.putChats(res.chats, false);
            java.util.LinkedHashMap<Long, DialogSearchItem> byDialog = new java.util.LinkedHashMap<>();
            for (TLRPC.Message message : res.messages) {
                long did = org.telegram.messenger.MessageObject.getDialogId(message);
                DialogSearchItem item = byDialog.get(did);
                if (item == null) {
                    item = new DialogSearchItem(did);
                    item.searchObject = controller.getUserOrChat(did);
                    item.searchType = 5;
                    // the expanded hit (MessageExpandActivity) heads its list with this name
                    item.searchName = item.searchObject instanceof TLRPC.User ? org.telegram.messenger.UserObject.getUserName((TLRPC.User) item.searchObject) : item.searchObject instanceof TLRPC.Chat ? ((TLRPC.Chat) item.searchObject).title : "";
                    item.extraData = new ArrayList<org.telegram.messenger.MessageObject>();
                    byDialog.put(did, item);
                }
                ((ArrayList<org.telegram.messenger.MessageObject>) item.extraData).add(new org.telegram.messenger.MessageObject(account, message, false, false));
            }
            listener.onSearch(new ArrayList<>(byDialog.values()));
        });
    }

    /**
     * The loaded dialogs that match query (see DialogsActivity.searchDialogs), typed as the
     * search screen files them: 0 a contact, 4 another user, 2 a bot, 1 a group, 3 a channel.
     */
    public static ArrayList<DialogSearchItem> searchDialogs(String query) {
        int account = UserConfig.selectedAccount;
        MessagesController controller = MessagesController.getInstance(account);
        ArrayList<DialogSearchItem> items = new ArrayList<>();
        for (TLRPC.Dialog dialog : org.telegram.ui.DialogsActivity.searchDialogs(controller, new ArrayList<>(controller.allDialogs), query)) {
            TLObject object = controller.getUserOrChat(dialog.id);
            DialogSearchItem item = new DialogSearchItem(dialog.id);
            item.searchObject = object;
            if (object instanceof TLRPC.User) {
                TLRPC.User user = (TLRPC.User) object;
                item.searchName = org.telegram.messenger.ContactsController.formatName(user.first_name, user.last_name);
                item.searchType = user.bot ? 2 : org.telegram.messenger.ContactsController.getInstance(account).isContact(user.id) ? 0 : 4;
            } else if (object instanceof TLRPC.Chat) {
                TLRPC.Chat chat = (TLRPC.Chat) object;
                item.searchName = chat.title;
                item.searchType = org.telegram.messenger.ChatObject.isChannel(chat) && !chat.megagroup ? 3 : 1;
            } else {
                continue;
            }
            items.add(item);
        }
        return items;
    }
}
