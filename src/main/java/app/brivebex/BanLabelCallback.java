/*
 * Receives label and ban-user toggle changes and exposes a coroutine scope and hosting
 * BaseFragment.
 */
package app.brivebex;

import kotlinx.coroutines.CoroutineScope;

import org.telegram.ui.ActionBar.BaseFragment;

public interface BanLabelCallback {
    void changeLabelToggle(boolean status, String label);
    void changeBanUserToggle(boolean status);
    CoroutineScope getViewScope();
    BaseFragment getBaseFragment();
}
