package launch;

import android.app.Activity;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;

import app.scope.LaunchActivityProvider;

/**
 * The activity that hosts the fragment stack, as the rest of the program reaches it through
 * MainEntranceHelper.
 */
public interface ILaunchActivity extends LaunchActivityProvider {

    @Override
    Activity getActivity();

    INavigationLayout getActionBarLayout();

    /** The shown fragment, or null. */
    BaseFragment getLastFragment();

    /** The shown fragment that is not finishing, or null. */
    BaseFragment getSafeLastFragment();

    void presentFragment(BaseFragment fragment);

    boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation);

    /** How many fragments the main stack holds. */
    int getMainFragmentsCount();

    void clearFragments();

    int getCurrentAccount();

    /**
     * Makes accountIndex the shown account; removeAll drops the fragment stack and starts again
     * from the home screen.
     */
    void switchToAccount(int accountIndex, boolean removeAll);

    /** Colours the status and navigation bars after the shown fragment (force: even if unchanged). */
    void checkSystemBarColors(boolean status, boolean navigation, boolean force);
}
