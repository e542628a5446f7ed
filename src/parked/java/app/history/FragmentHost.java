/*
 * Contract for a host exposing its BaseFragment and a scope, plus attach and result callbacks.
 */
package app.history;

import o0OoOoo.Oooo0o_2;

import org.telegram.ui.ActionBar.BaseFragment;

public interface FragmentHost {
    BaseFragment getBaseFragment();
    void onAttach();
    Oooo0o_2 getViewScope();
    void onResult(Object result);
}
