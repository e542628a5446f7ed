/*
 * Holds message summary pages in a concurrent map keyed by id, creating them on demand and
 * cancelling their scopes when they are discarded. A page is removed only after retire has
 * recorded it in a second map. Removal then succeeds only if the live entry is still that same
 * page.
 */
package app.cache;

import java.util.concurrent.ConcurrentHashMap;

import java.util.LinkedHashSet;

import app.analyze.MessageSummaryViewModel;

public final class MapPageCache implements PageCache {
    public final ConcurrentHashMap pages = new ConcurrentHashMap();
    public final ConcurrentHashMap retired = new ConcurrentHashMap();

    @Override
    public MessageSummaryViewModel getPage(long id) {
        return (MessageSummaryViewModel) this.pages.get(Long.valueOf(id));
    }

    @Override
    public void removePage(long id) {
        // Without a prior retire this does nothing. If the id was given a new page after retiring,
        // the two-argument remove fails and neither page is cancelled.
        MessageSummaryViewModel retiredPage = (MessageSummaryViewModel) this.retired.remove(Long.valueOf(id));
        if (retiredPage != null && this.pages.remove(Long.valueOf(id), retiredPage)) {
            retiredPage.cancelScope();
        }
    }

    @Override
    public void clear() {
        // The values are copied before clearing so that every page can still be cancelled once the
        // maps are empty.
        LinkedHashSet<MessageSummaryViewModel> drained = new LinkedHashSet<>(this.pages.values());
        this.pages.clear();
        this.retired.clear();
        for (MessageSummaryViewModel messageSummaryViewModel : drained) {
            messageSummaryViewModel.cancelScope();
        }
    }

    @Override
    public MessageSummaryViewModel getOrCreatePage(long id, int type, int size) {
        MessageSummaryViewModel existing = (MessageSummaryViewModel) this.pages.get(Long.valueOf(id));
        if (existing != null) {
            return existing;
        }
        MessageSummaryViewModel created = new MessageSummaryViewModel(type, id, size);
        // putIfAbsent settles a race between callers: the loser cancels its own new page and
        // returns the winner's, so each id keeps one page.
        MessageSummaryViewModel raced = (MessageSummaryViewModel) this.pages.putIfAbsent(Long.valueOf(id), created);
        if (raced != null) {
            created.cancelScope();
            return raced;
        }
        return created;
    }

    @Override
    public void retire(long id) {
        MessageSummaryViewModel page = (MessageSummaryViewModel) this.pages.get(Long.valueOf(id));
        // Retiring an id with no live page is a no-op, and retiring it again overwrites the entry
        // with the current page.
        if (page == null) {
            return;
        }
        this.retired.put(Long.valueOf(id), page);
    }
}
