/*
 * Adapts DialogsSearchView to its SearchCallbacks contract: position queries (type, title, header
 * checks) read the view's searchState, while user actions go to its dialogsAdapterDelegate.
 * Section toggles change the section's expansion and then tell the recycler adapter which rows
 * appeared or vanished.
 */
package app.search.dialogs;

import app.hashtag.data.SectionedList;
import app.search.dialog.AnimatedTextHolder;

import org.telegram.ui.SearchExt.SearchExtHelper;

class DialogSearchCallbacks extends DialogsSearchView.SearchCallbacks {
    final DialogsSearchView searchView;

    DialogSearchCallbacks(DialogsSearchView searchView) {
        // SearchCallbacks is an inner class of DialogsSearchView, so its constructor needs an
        // enclosing instance; the given view supplies it.
        searchView.super();
        this.searchView = searchView;
    }

    @Override
    public String getQuery2() {
        return searchView.searchState.getQueryText();
    }

    @Override
    public boolean isPeerSelected(long peer) {
        // With no delegate attached, no peer counts as selected.
        if (searchView.dialogsAdapterDelegate != null) {
            return searchView.dialogsAdapterDelegate.isSelected(peer);
        }
        return false;
    }

    @Override
    public int getItemViewType(int pos) {
        return searchView.searchState.getTypeIcon(pos);
    }

    @Override
    public boolean isSearchHeader(int pos) {
        var object = searchView.searchState.getItem(pos);
        // Any other object, including null, fails the instanceof test and gives false.
        return object instanceof SearchExtHelper.DialogSearchItem && ((SearchExtHelper.DialogSearchItem) object).searchType == 9;
    }

    @Override
    public void onItemToggled(int pos, SectionedList.Section section) {
        // Sections 10 and 11 are cleared through the delegate rather than expanded or collapsed.
        if (section.getSectionId() == 10) {
            searchView.dialogsAdapterDelegate.clearHashtags();
        } else if (section.getSectionId() == 11) {
            searchView.dialogsAdapterDelegate.clearRecent();
        } else {
            var adapter = searchView.recyclerView.getAdapter();
            // Counts are read before and after setExpanded, and their difference sizes the
            // notification. For example, 3 rows before and 8 after insert 5 rows starting at pos +
            // 3.
            if (section.isRetractActive()) {
                var count = section.getItemCount();
                section.setExpanded(false);
                // Without an adapter, the section state still changes but no rows are notified.
                if (adapter != null) {
                    // The PAYLOAD_EXPAND payload lets the header row at pos update in place.
                    adapter.notifyItemChanged(pos, AnimatedTextHolder.PAYLOAD_EXPAND);
                    adapter.notifyItemRangeInserted(pos + count, section.getItemCount() - count);
                }
            } else {
                var count = section.getItemCount();
                section.setExpanded(true);
                if (adapter != null) {
                    adapter.notifyItemChanged(pos, AnimatedTextHolder.PAYLOAD_EXPAND);
                    // For example, 8 rows before and 3 after remove 5 rows starting at pos + 3.
                    adapter.notifyItemRangeRemoved(pos + section.getItemCount(), count - section.getItemCount());
                }
            }
        }
    }

    @Override
    public boolean isRecentHeader(int pos) {
        var object = searchView.searchState.getItem(pos);
        return object instanceof SearchExtHelper.DialogSearchItem && ((SearchExtHelper.DialogSearchItem) object).searchType == 11;
    }

    @Override
    public void onSubDialogPressed(long dialogId) {
        if (searchView.dialogsAdapterDelegate != null) {
            searchView.dialogsAdapterDelegate.didPressedOnSubDialog(dialogId);
        }
    }

    @Override
    public String getItemTitle(int pos) {
        return searchView.searchState.getTypeTitle(pos);
    }

    @Override
    public void removeHint(long dialogId) {
        if (searchView.dialogsAdapterDelegate != null) {
            searchView.dialogsAdapterDelegate.needRemoveHint(dialogId);
        }
    }
}
