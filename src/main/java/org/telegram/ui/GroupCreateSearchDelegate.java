/*
 * Connects SearchAdapterHelper to GroupCreateActivity.GroupCreateAdapter. Every callback except
 * onDataSetChanged returns the interface's default behaviour. Data-set changes are forwarded, with
 * their search id, to a static handler on the adapter.
 */
package org.telegram.ui;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;

public final class GroupCreateSearchDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {

    public final GroupCreateActivity.GroupCreateAdapter adapter;

    public GroupCreateSearchDelegate(GroupCreateActivity.GroupCreateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean canApplySearchResults(int searchId) {
        // Calls the interface default explicitly, so this override behaves as if the method were
        // not overridden.
        return SearchAdapterHelper.SearchAdapterHelperDelegate.super.canApplySearchResults(searchId);
    }

    @Override
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelper.SearchAdapterHelperDelegate.super.getExcludeCallParticipants();
    }

    @Override
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelper.SearchAdapterHelperDelegate.super.getExcludeUsers();
    }

    @Override
    public final void onDataSetChanged(int searchId) {
        // The adapter is passed in because the handler is static; it is the only state this
        // delegate holds.
        GroupCreateActivity.GroupCreateAdapter.onSearchDataSetChanged(adapter, searchId);
    }

    @Override
    public void onSetHashtags(ArrayList hashtags, HashMap hashMap) {
        SearchAdapterHelper.SearchAdapterHelperDelegate.super.onSetHashtags(hashtags, hashMap);
    }
}
