/*
 * Adapts an untyped two-argument Utilities.Callback2 to FilteredSearchView.onSearchResponse. The
 * constructor captures the view and nine values that describe the search. run appends the result
 * and error after casting them to their concrete types.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.FiltersView;

// Callback that forwards search results and the captured search state to FilteredSearchView.
public final class FilteredSearchResultCallback implements Utilities.Callback2 {

    public final FilteredSearchView view;
    public final int mediaType;
    public final String query;
    public final int offset;
    public final boolean hasMore;
    public final FiltersView.MediaFilterData filterData;
    public final long fromId;
    public final long toId;
    /**
     * Stored by reference, not copied, so changes the creator makes to this list before run
     * executes are visible to the handler.
     */
    public final ArrayList resultIds;
    public final ArrayList filters;

    public FilteredSearchResultCallback(FilteredSearchView view, int mediaType, String query, int offset, boolean hasMore, FiltersView.MediaFilterData filterData, long fromId, long toId, ArrayList resultIds, ArrayList filters) {
        this.view = view;
        this.mediaType = mediaType;
        this.query = query;
        this.offset = offset;
        this.hasMore = hasMore;
        this.filterData = filterData;
        this.fromId = fromId;
        this.toId = toId;
        this.resultIds = resultIds;
        this.filters = filters;
    }

    @Override
    public void run(Object response, Object error) {
        // The casts expect a messages_Messages and a TL_error. Nulls pass through the casts, but
        // any other type throws ClassCastException before the view is reached.
        FilteredSearchView.onSearchResponse(view, mediaType, query, offset, hasMore, filterData, fromId, toId, resultIds, filters, (TLRPC.messages_Messages) response, (TLRPC.TL_error) error);
    }
}
