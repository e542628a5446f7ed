/*
 * Contract for a host that supplies its BaseFragment and an Oooo0_2 via getViewScope, and accepts
 * onFinish and onResult calls.
 */
package search.request.callbacks;

import o0ooO0O0.Oooo0_2;

import org.telegram.ui.ActionBar.BaseFragment;

public interface FragmentHost {
    BaseFragment getBaseFragment();

    Oooo0_2 getViewScope();

    void onFinish();

    void onResult(Object obj);
}
