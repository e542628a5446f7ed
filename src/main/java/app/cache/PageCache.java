/*
 * Contract for a store of MessageSummaryViewModel pages keyed by a long id, covering lookup,
 * creation, retirement and removal.
 */
package app.cache;

import app.analyze.MessageSummaryViewModel;

public interface PageCache {
    MessageSummaryViewModel getPage(long summaryId);

    void removePage(long summaryId);

    void clear();

    MessageSummaryViewModel getOrCreatePage(long id, int type, int size);

    void retire(long summaryId);
}
