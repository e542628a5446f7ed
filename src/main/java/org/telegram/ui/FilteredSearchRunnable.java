/*
 * Defers a FilteredSearchView search until the Runnable executes. Twelve constructor arguments are
 * kept in final fields, and run passes the view and the eleven search parameters to
 * FilteredSearchView.runSearch in the order they were captured.
 */
package org.telegram.ui;

import org.telegram.ui.Adapters.FiltersView;

// Runnable that forwards the captured search parameters to FilteredSearchView.
public final class FilteredSearchRunnable implements Runnable {

    public final FilteredSearchView view;
    public final long chatId;
    public final long userId;
    public final String query;
    public final FiltersView.MediaFilterData filterData;
    public final int mediaType;
    public final long minDate;
    public final long maxDate;
    public final boolean descending;
    public final boolean loadMore;
    public final String hashtag;
    public final int limit;

    /**
     * Two pairs of adjacent longs (chatId and userId, minDate and maxDate) and the two adjacent
     * booleans can be transposed at a call site and still compile, so check the order against
     * runSearch when editing.
     */
    public FilteredSearchRunnable(FilteredSearchView view, long chatId, long userId, String query, FiltersView.MediaFilterData filterData, int mediaType, long minDate, long maxDate, boolean descending, boolean loadMore, String hashtag, int limit) {
        this.view = view;
        this.chatId = chatId;
        this.userId = userId;
        this.query = query;
        this.filterData = filterData;
        this.mediaType = mediaType;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.descending = descending;
        this.loadMore = loadMore;
        this.hashtag = hashtag;
        this.limit = limit;
    }

    @Override
    public void run() {
        // Every field is final, so each run issues the call with the same values.
        FilteredSearchView.runSearch(view, chatId, userId, query, filterData, mediaType, minDate, maxDate, descending, loadMore, hashtag, limit);
    }
}
