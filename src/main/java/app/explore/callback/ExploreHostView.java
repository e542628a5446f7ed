/*
 * Callbacks an explore screen host offers to its presenter. They cover the loading state,
 * progress, bar visibility and the like state per item id, and give access to its ViewScope,
 * fragment and toast container.
 */
package app.explore.callback;

import android.widget.FrameLayout;

import kotlinx.coroutines.CoroutineScope;

import org.telegram.ui.ActionBar.BaseFragment;

public interface ExploreHostView {

    void setLoading(boolean b);

    CoroutineScope getViewScope();

    void setProgress2(float progress2);

    void setBarVisible(boolean b, boolean animated);

    void setLikeState(Long id, boolean liked);

    BaseFragment getBaseFragment();

    FrameLayout getToastContainer();
}
