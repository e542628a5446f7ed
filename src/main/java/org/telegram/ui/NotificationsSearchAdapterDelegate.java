/*
 * Connects SearchAdapterHelper to the notifications search adapter. When search data changes,
 * onDataSetChanged forwards the int argument and the stored adapter to
 * SearchAdapter.onSearchDataSetChanged. The remaining hooks all defer to
 * SearchAdapterHelperDefaults, passing this delegate. They decide whether results may be applied,
 * which users or call participants are excluded, and what happens on hashtag updates.
 */
package org.telegram.ui;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Adapters.SearchAdapterHelperDefaults;

public final class NotificationsSearchAdapterDelegate implements SearchAdapterHelper.SearchAdapterHelperDelegate {
    public final NotificationsCustomSettingsActivity.SearchAdapter adapter;

    public NotificationsSearchAdapterDelegate(NotificationsCustomSettingsActivity.SearchAdapter searchAdapter) {
        this.adapter = searchAdapter;
    }

    @Override
    public final void onDataSetChanged(int searchId) {
        // Only this hook reaches the adapter; the other methods never read the stored field.
        NotificationsCustomSettingsActivity.SearchAdapter.onSearchDataSetChanged(this.adapter, searchId);
    }

    @Override
    public boolean canApplySearchResults(int searchId) {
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
    public void onSetHashtags(ArrayList arrayList, HashMap hashMap) {
        SearchAdapterHelperDefaults.onSetHashtags(this, arrayList, hashMap);
    }
}
