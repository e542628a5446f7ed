/*
 * Receives label and ban-user toggle changes, and supplies the owning BaseFragment and a view
 * scope.
 */
package app.labels;

import o0ooO0O0.Oooo0_2;

import org.telegram.ui.ActionBar.BaseFragment;

public interface LabelToggleListener {
    void changeLabelToggle(boolean isShow, String label);

    void changeBanUserToggle(boolean isShow);

    BaseFragment getBaseFragment();

    Oooo0_2 getViewScope();
}
