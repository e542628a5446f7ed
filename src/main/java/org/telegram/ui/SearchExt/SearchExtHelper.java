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
            entries.add(new SearchEntries.ResultGroup(users ? TYPE_USER : TYPE_CHAT,
                    LocaleController.getString("GlobalSearch", R.string.GlobalSearch), items.size(), 0));
            entries.addAll(items);
        }
        return entries;
    }
}
