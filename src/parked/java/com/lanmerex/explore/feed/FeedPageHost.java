/*
 * Declares what a host provides: loading, progress and empty-state display, per-dialog visibility,
 * and access to the fragment, toast container and Oooo0_2 scope.
 */
package com.lanmerex.explore.feed;

import android.widget.FrameLayout;

import o0ooO0O0.Oooo0_2;

import org.telegram.ui.ActionBar.BaseFragment;

public interface FeedPageHost {

    void setLoadingState(boolean loading);

    void setProgress(float progress);

    void setEmptyState(boolean empty,boolean isLoading);

    void setDialogVisible(Long did, boolean visible);

    BaseFragment getBaseFragment();

    FrameLayout getToastContainer();

    Oooo0_2 getViewScope();
}
