/*
 * Connects SearchAdapterHelper's delegate callbacks to an invite-members search adapter. Only
 * onDataSetChanged does anything of its own: it passes the search id unchanged to the adapter's
 * static onSearchDataSetChanged. Exclusion lists, result gating and hashtag handling all go to
 * SearchAdapterHelperDefaults with this delegate as receiver, so the adapter never sees those
 * calls. The adapter is fixed at construction, and each adapter needs its own delegate.
 */
package org.telegram.ui.Components;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

public final class InviteSearchDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {
    public final InviteMembersBottomSheet.SearchAdapter adapter;

    public InviteSearchDelegate(InviteMembersBottomSheet.SearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelperDefaults.getExcludeUsers(this);
    }

    @Override
    public boolean canApplySearchResults(int type) {
        return SearchAdapterHelperDefaults.canApplySearchResults(this, type);
    }

    @Override
    public void onSetHashtags(ArrayList arrayList, HashMap hashMap) {
        SearchAdapterHelperDefaults.onSetHashtags(this, arrayList, hashMap);
    }

    @Override
    public final void onDataSetChanged(int searchId) {
        InviteMembersBottomSheet.SearchAdapter.onSearchDataSetChanged(adapter, searchId);
    }

    @Override
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
    }
}
