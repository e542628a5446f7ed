/*
 * Connects SearchAdapterHelper to InviteMembersBottomSheet.SearchAdapter. Only the
 * data-set-changed notification reaches the adapter; the other four delegate methods defer to
 * SearchAdapterHelperDefaults, with this delegate as the receiver.
 */
package org.telegram.ui.Components;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

public final class InviteMembersSearchDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {
    /**
     * This is the only state, and only onDataSetChanged reads it.
     */
    public final InviteMembersBottomSheet.SearchAdapter adapter;

    public InviteMembersSearchDelegate(InviteMembersBottomSheet.SearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // org.telegram.ui.Adapters.SearchAdapterHelper.SearchAdapterHelperDelegate
    public boolean canApplySearchResults(int searchId) {
        // The answer is whatever SearchAdapterHelperDefaults decides for this search id; the
        // adapter is not asked.
        return SearchAdapterHelperDefaults.canApplySearchResults(this, searchId);
    }

    @Override // org.telegram.ui.Adapters.SearchAdapterHelper.SearchAdapterHelperDelegate
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
    }

    @Override // org.telegram.ui.Adapters.SearchAdapterHelper.SearchAdapterHelperDelegate
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelperDefaults.getExcludeUsers(this);
    }

    @Override // org.telegram.ui.Adapters.SearchAdapterHelper.SearchAdapterHelperDelegate
    public void onSetHashtags(ArrayList arrayList, HashMap hashMap) {
        SearchAdapterHelperDefaults.onSetHashtags(this, arrayList, hashMap);
    }

    @Override // org.telegram.ui.Adapters.SearchAdapterHelper.SearchAdapterHelperDelegate
    public final void onDataSetChanged(int searchId) {
        // The adapter is passed explicitly because handleDataSetChanged is static and takes the
        // adapter as its first argument, ahead of the search id.
        InviteMembersBottomSheet.SearchAdapter.handleDataSetChanged(this.adapter, searchId);
    }
}
