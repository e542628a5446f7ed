/*
 * One page of CachedMediaLayout: the cached files of one kind, a row each. A long press on a row
 * (CachedMediaItemListener) selects or unselects its file.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RecyclerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class CachedMediaPage {

    public final CachedMediaLayout layout;
    public final ArrayList<File> files = new ArrayList<>();
    public final LinkedHashSet<File> selected = new LinkedHashSet<>();

    public CachedMediaPage(CachedMediaLayout layout) {
        this.layout = layout;
    }

    /** A long press on row position: its file is selected, or unselected when it was. */
    public static boolean handleItemLongClick(CachedMediaPage page, RecyclerListView listView, BaseFragment fragment, View view, int position, float x, float y) {
        if (position < 0 || position >= page.files.size()) {
            return false;
        }
        File file = page.files.get(position);
        if (!page.selected.remove(file)) {
            page.selected.add(file);
        }
        if (listView.getAdapter() != null) {
            listView.getAdapter().notifyItemChanged(position);
        }
        return true;
    }

    /** The older long-press route (CachedMediaLongClickListener): the same as handleItemLongClick. */
    public static boolean onItemLongClick(CachedMediaPage page, RecyclerListView listView, BaseFragment fragment, View view, int position, float x, float y) {
        return handleItemLongClick(page, listView, fragment, view, position, x, y);
    }
}
