package org.telegram.ui.Adapters;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

/** What a SearchAdapterHelper delegate answers when it leaves a method out. */
public abstract class SearchAdapterHelperDefaults {

    /** Hashtags found are not shown. */
    public static void onSetHashtags(SearchAdapterHelper.SearchAdapterHelperDelegate delegate, ArrayList hashtags, HashMap hashtagsByText) {
    }

    /** No user is left out of the results. */
    public static LongSparseArray getExcludeUsers(SearchAdapterHelper.SearchAdapterHelperDelegate delegate) {
        return null;
    }

    /** No call participant is left out of the results. */
    public static LongSparseArray getExcludeCallParticipants(SearchAdapterHelper.SearchAdapterHelperDelegate delegate) {
        return null;
    }

    /** Every search's results are taken. */
    public static boolean canApplySearchResults(SearchAdapterHelper.SearchAdapterHelperDelegate delegate, int searchId) {
        return true;
    }
}
