/*
 * Storage usage's cached files by kind, each kind a page (CachedMediaPage); a long press selects
 * or unselects a file. Only the members its handlers call are here; the storage screen does not
 * show it yet.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class CachedMediaLayout extends FrameLayout {

    /** Who hears of the layout's events; each may be left out. */
    public interface Delegate {
        default void attachDelegate() {
            CachedMediaDelegateUtils.attachDelegate(this);
        }
    }

    public CachedMediaLayout(Context context) {
        super(context);
    }

    /** The list a page view shows: the view itself when it is a list, else its first list child. */
    public RecyclerView getPageListView(View page) {
        if (page instanceof RecyclerView) {
            return (RecyclerView) page;
        }
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof RecyclerView) {
                    return (RecyclerView) group.getChildAt(i);
                }
            }
        }
        return null;
    }
}
