/*
 * Contract through which feed code drives its host's loading, progress and interactivity, opens
 * chats, and reaches the host's fragment, toast container and view scope.
 */
package com.lanmerex.explore.feed;

import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BaseFragment;

public interface FeedHost {
    void setLoading(boolean value);

    void setProgress(float progress);

    void setInteractive(boolean interactive, boolean animated);

    /**
     * The dialog id is a boxed Long, so the signature allows callers to pass null.
     */
    void selectChat(Long dialogId, boolean newFragment);

    BaseFragment getBaseFragment();

    FrameLayout getToastContainer();

    scope.ViewScope getViewScope();
}
