/*
 * Storage usage's cached files by kind, each kind a page (CachedMediaLayout1); a long press selects
 * or unselects a file. Only the members its handlers call are here; the storage screen does not
 * show it yet.
 */
package org.telegram.ui;

import android.content.Context;
import android.widget.FrameLayout;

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
}
