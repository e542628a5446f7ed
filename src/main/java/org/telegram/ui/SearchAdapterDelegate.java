/*
 * Connects a ChatUsersActivity search adapter to SearchAdapterHelper. Only onDataSetChanged
 * reaches the adapter, through SearchAdapter.onSearchDataSetChanged with the search id. The result
 * check, both exclusion lists and the hashtag callback are each answered by
 * SearchAdapterHelperDefaults with this delegate.
 */
package org.telegram.ui;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

public final class SearchAdapterDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {
    public final ChatUsersActivity.SearchAdapter adapter;

    public SearchAdapterDelegate(ChatUsersActivity.SearchAdapter searchAdapter) {
        this.adapter = searchAdapter;
    }

    @Override
    public boolean canApplySearchResults(int searchId) {
        return SearchAdapterHelperDefaults.canApplySearchResults(this, searchId);
    }

    /**
     * Both exclusion getters return raw LongSparseArray values straight from the defaults, without
     * any filtering here.
     */
    @Override
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
    }

    @Override
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelperDefaults.getExcludeUsers(this);
    }

    /**
     * The search id is passed on unchanged to the adapter's static handler.
     */
    @Override
    public final void onDataSetChanged(int searchId) {
        ChatUsersActivity.SearchAdapter.onSearchDataSetChanged(this.adapter, searchId);
    }

    @Override
    public void onSetHashtags(ArrayList arrayList, HashMap hashMap) {
        SearchAdapterHelperDefaults.onSetHashtags(this, arrayList, hashMap);
    }
}
