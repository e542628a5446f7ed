/*
 * Connects SearchAdapterHelper to a GroupCreateActivity.GroupCreateAdapter. onDataSetChanged
 * passes the search id to the adapter's static onSearchDataSetChanged handler. The four other
 * callbacks (result approval, two exclusion lookups and hashtag updates) each defer to
 * SearchAdapterHelperDefaults with this delegate.
 */
package org.telegram.ui;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

// Search helper delegate that forwards data set changes to GroupCreateActivity.GroupCreateAdapter;
// the other callbacks use the defaults.
public final class GroupCreateSearchDelegate2 implements SearchAdapterHelper.SearchAdapterHelperDelegate {

    /**
     * The only state; it is used just for data-set-change notifications.
     */
    public final GroupCreateActivity.GroupCreateAdapter adapter;

    public GroupCreateSearchDelegate2(GroupCreateActivity.GroupCreateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean canApplySearchResults(int searchId) {
        // The default decides whether results may be applied; the adapter is not consulted.
        return SearchAdapterHelperDefaults.canApplySearchResults(this, searchId);
    }

    @Override
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
    }

    @Override
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelperDefaults.getExcludeUsers(this);
    }

    @Override
    public void onDataSetChanged(int searchId) {
        // The searchId is forwarded unchanged together with the captured adapter.
        GroupCreateActivity.GroupCreateAdapter.onSearchDataSetChanged(adapter, searchId);
    }

    @Override
    public void onSetHashtags(ArrayList list, HashMap map) {
        SearchAdapterHelperDefaults.onSetHashtags(this, list, map);
    }
}
