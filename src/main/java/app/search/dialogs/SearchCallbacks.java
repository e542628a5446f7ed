/*
 * Callbacks that list rows use to read the query, selection, row type and title, and to send
 * section toggles, sub-dialog presses and hint removals.
 */
package app.search.dialogs;

import app.search.SearchEntries;

import com.lanmerex.TmExApp.adapter.DomainContext;

public interface SearchCallbacks extends DomainContext {
    String getQuery();

    boolean isSelected2(long did);

    int getItemType(int i);

    void toggleSection(int pos, SearchEntries.ResultGroup label);

    void didPressSubDialog(long id);

    String getItemTitle(int pos);

    void removeHint(long did);
}
