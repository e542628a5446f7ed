/*
 * Static helpers for sub-dialogs and section labels, each given the SearchCallbacks of the calling
 * list; isSubDialogOpen reports false for every id.
 */
package app.search.dialogs;

import app.search.SearchEntries;

public abstract class SearchSubDialogs {

    public static void insertLabel(SearchCallbacks callbacks, int sec, SearchEntries.ResultGroup label) {

    }

    public static void removeSubDialog(SearchCallbacks callbacks, long id) {

    }

    public static boolean isSubDialogOpen(SearchCallbacks searchCallbacks, long id) {
        return false;

    }

    public static void toggleSubDialog(SearchCallbacks callbacks, long id) {

    }
}
