/*
 * Connects SearchAdapterHelper callbacks to the notifications SearchAdapter. Only onDataSetChanged
 * reaches the held adapter, through its static onSearchDataSetChanged with the same searchId. The
 * other four callbacks pass this delegate to SearchAdapterHelperDefaults.
 */
package org.telegram.ui;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

public final class NotificationsSearchDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {

    public final NotificationsCustomSettingsActivity.SearchAdapter adapter;

    public NotificationsSearchDelegate(NotificationsCustomSettingsActivity.SearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean canApplySearchResults(int searchId) {
        return SearchAdapterHelperDefaults.canApplySearchResults(this, searchId);
    }

    /**
     * Both exclusion lists, for call participants and for users, come from the defaults and not
     * from the adapter.
     */
    @Override
    public LongSparseArray getExcludeCallParticipants() {
        return SearchAdapterHelperDefaults.getExcludeCallParticipants(this);
    }

    @Override
    public LongSparseArray getExcludeUsers() {
        return SearchAdapterHelperDefaults.getExcludeUsers(this);
    }

    @Override
    public final void onDataSetChanged(int searchId) {
        NotificationsCustomSettingsActivity.SearchAdapter.onSearchDataSetChanged(adapter, searchId);
    }

    /**
     * Hashtag results are not sent to the adapter; only the defaults receive them.
     */
    @Override
    public void onSetHashtags(ArrayList arrayList, HashMap hashMap) {
        SearchAdapterHelperDefaults.onSetHashtags(this, arrayList, hashMap);
    }
}
