package org.telegram.ui.Stories;

import org.telegram.ui.Components.RecyclerListView;

/**
 * Where the viewer opened from (a list of story cells, or none) and how it pages: with() gets the
 * callback asking for more peers, setPaginationParaments what list the viewer walks.
 */
public class StoriesListPlaceProvider {

    public interface LoadNextInterface {
        void loadNext(boolean forward);
    }

    public final RecyclerListView recyclerListView;
    public final boolean hiddenArchive;
    public LoadNextInterface loadNextInterface;
    public boolean paginationHidden;
    public boolean onlyUnreadStories;
    public boolean onlySelfStories;

    private StoriesListPlaceProvider(RecyclerListView recyclerListView, boolean hiddenArchive) {
        this.recyclerListView = recyclerListView;
        this.hiddenArchive = hiddenArchive;
    }

    public static StoriesListPlaceProvider of(RecyclerListView recyclerListView) {
        return of(recyclerListView, false);
    }

    public static StoriesListPlaceProvider of(RecyclerListView recyclerListView, boolean hiddenArchive) {
        return new StoriesListPlaceProvider(recyclerListView, hiddenArchive);
    }

    public StoriesListPlaceProvider with(LoadNextInterface loadNextInterface) {
        this.loadNextInterface = loadNextInterface;
        return this;
    }

    public StoriesListPlaceProvider setPaginationParaments(boolean hidden, boolean onlyUnread, boolean onlySelf) {
        this.paginationHidden = hidden;
        this.onlyUnreadStories = onlyUnread;
        this.onlySelfStories = onlySelf;
        return this;
    }

    void loadNext(boolean forward) {
        if (loadNextInterface != null) {
            loadNextInterface.loadNext(forward);
        }
    }
}
