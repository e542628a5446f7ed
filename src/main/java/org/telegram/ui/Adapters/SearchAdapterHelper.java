package org.telegram.ui.Adapters;

import androidx.collection.LongSparseArray;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches the server for users and chats by name or username (contacts.search). The answer's
 * users and chats are stored, and the peers found are kept as User/Chat objects: the account's
 * contacts first (localServerSearch), then everyone else (globalSearch), without the users the
 * delegate excludes. The delegate hears onDataSetChanged(searchId) while it still takes the
 * results of that search.
 */
public class SearchAdapterHelper {

    /** Who shows the results; all but onDataSetChanged may be left out. */
    public interface SearchAdapterHelperDelegate {
        void onDataSetChanged(int searchId);

        default void onSetHashtags(ArrayList hashtags, HashMap hashtagsByText) {
            SearchAdapterHelperDefaults.onSetHashtags(this, hashtags, hashtagsByText);
        }

        default LongSparseArray getExcludeUsers() {
            return SearchAdapterHelperDefaults.getExcludeUsers(this);
        }

        default LongSparseArray getExcludeCallParticipants() {
            return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
        }

        default boolean canApplySearchResults(int searchId) {
            return SearchAdapterHelperDefaults.canApplySearchResults(this, searchId);
        }
    }

    private final int currentAccount;
    private SearchAdapterHelperDelegate delegate;
    private int reqId;
    private String lastFoundUsername;
    private final ArrayList<TLObject> localServerSearch = new ArrayList<>();
    private final ArrayList<TLObject> globalSearch = new ArrayList<>();

    /** allAsMembers: results are shown as members of a chat (not read here). For the selected account. */
    public SearchAdapterHelper(boolean allAsMembers) {
        currentAccount = org.telegram.messenger.UserConfig.selectedAccount;
    }

    public void setDelegate(SearchAdapterHelperDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Asks the server for query (a query shorter than two letters clears the results at once).
     * allowUsers / allowChats / allowBots: which kinds of peers are kept; allowSelf: the account's
     * own user too; canAddGroupsOnly: only chats the user may add members to (created or
     * administered). channelId, allowPhone and type (a chat's member search, phone numbers) are
     * not read here. An earlier query still waiting is cancelled.
     */
    public void queryServerSearch(String query, boolean allowUsers, boolean allowChats, boolean allowBots, boolean allowSelf, boolean canAddGroupsOnly, long channelId, boolean allowPhone, int type, int searchId) {
        queryServerSearch(query, allowUsers, allowChats, allowBots, allowSelf, canAddGroupsOnly, channelId, allowPhone, type, searchId, 0, null);
    }

    /** The same, and onEnd runs once the answer was handled (delay: not read here). */
    public void queryServerSearch(String query, boolean allowUsers, boolean allowChats, boolean allowBots, boolean allowSelf, boolean canAddGroupsOnly, long channelId, boolean allowPhone, int type, int searchId, int delay, Runnable onEnd) {
        if (reqId != 0) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, true);
            reqId = 0;
        }
        if (query == null || query.trim().length() < 2) {
            localServerSearch.clear();
            globalSearch.clear();
            lastFoundUsername = null;
            notifyDataSetChanged(searchId);
            return;
        }
        TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
        req.q = query.trim();
        req.limit = 50;
        final int[] requestId = new int[1];
        requestId[0] = reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (requestId[0] != reqId) {
                return;
            }
            reqId = 0;
            if (response instanceof TLRPC.TL_contacts_found && (delegate == null || delegate.canApplySearchResults(searchId))) {
                TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
                MessagesController controller = MessagesController.getInstance(currentAccount);
                controller.putUsers(res.users, false);
                controller.putChats(res.chats, false);
                localServerSearch.clear();
                globalSearch.clear();
                Filter filter = new Filter(allowUsers, allowChats, allowBots, allowSelf, canAddGroupsOnly, delegate != null ? delegate.getExcludeUsers() : null);
                addPeers(res.my_results, localServerSearch, filter);
                addPeers(res.results, globalSearch, filter);
                lastFoundUsername = req.q;
                notifyDataSetChanged(searchId);
            }
            if (onEnd != null) {
                onEnd.run();
            }
        }));
    }

    /** Which found peers are kept. */
    private static class Filter {
        final boolean users, chats, bots, self, canAddOnly;
        final LongSparseArray excludeUsers;

        Filter(boolean users, boolean chats, boolean bots, boolean self, boolean canAddOnly, LongSparseArray excludeUsers) {
            this.users = users;
            this.chats = chats;
            this.bots = bots;
            this.self = self;
            this.canAddOnly = canAddOnly;
            this.excludeUsers = excludeUsers;
        }
    }

    private void addPeers(ArrayList<TLRPC.Peer> peers, ArrayList<TLObject> into, Filter filter) {
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.Peer peer : peers) {
            if (peer.user_id != 0) {
                TLRPC.User user = controller.getUser(peer.user_id);
                if (filter.users && user != null && (filter.bots || !user.bot) && (filter.self || !user.self)
                        && (filter.excludeUsers == null || filter.excludeUsers.get(user.id) == null)) {
                    into.add(user);
                }
            } else if (filter.chats) {
                TLRPC.Chat chat = controller.getChat(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
                if (chat != null && (!filter.canAddOnly || chat.creator || chat.admin_rights != null)) {
                    into.add(chat);
                }
            }
        }
    }

    private void notifyDataSetChanged(int searchId) {
        if (delegate != null) {
            delegate.onDataSetChanged(searchId);
        }
    }

    /** The found peers among the account's contacts. */
    public ArrayList<TLObject> getLocalServerSearch() {
        return localServerSearch;
    }

    /** The other found peers. */
    public ArrayList<TLObject> getGlobalSearch() {
        return globalSearch;
    }

    /** The query the shown results are for, or null. */
    public String getLastFoundUsername() {
        return lastFoundUsername;
    }

    public boolean isSearchInProgress() {
        return reqId != 0;
    }
}
