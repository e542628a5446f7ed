/*
 * Contract for a host exposing its BaseFragment and a scope, plus attach and result callbacks.
 */
package app.history;

import kotlinx.coroutines.CoroutineScope;

import org.telegram.ui.ActionBar.BaseFragment;

public interface FragmentHost {
    BaseFragment getBaseFragment();
    void onAttach();
    CoroutineScope getViewScope();
    void onResult(Object result);
}
