package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerex.common.MainEntranceHelper;

import org.telegram.messenger.UserConfig;

import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;
import java.util.List;

import launch.ILaunchActivity;

/**
 * The launcher activity: hosts the program's fragment stack in one full-screen container.
 */
public class LaunchActivity extends AppCompatActivity implements ILaunchActivity {

    public static LaunchActivity instance;

    protected FrameLayout frameLayout;
    protected ActionBarLayout actionBarLayout;
    private final List<BaseFragment> mainFragmentsStack = new ArrayList<>();
    protected int currentAccount = UserConfig.selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        actionBarLayout = (ActionBarLayout) INavigationLayout.create(this, true);
        actionBarLayout.setFragmentStack(mainFragmentsStack);
        frameLayout.addView(actionBarLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        currentAccount = UserConfig.selectedAccount;
        MainEntranceHelper.addILaunchActivity(this);
        presentHome();
    }

    /** Starts the stack with the program's home screen (IMainEntrance.newHomeFragment). */
    private void presentHome() {
        BaseFragment home = MainEntranceHelper.newHomeFragment();
        if (home != null) {
            actionBarLayout.presentFragment(home, false, true);
        }
        checkSystemBarColors(true, true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        MainEntranceHelper.removeILaunchActivity(this);
        if (actionBarLayout != null) {
            actionBarLayout.removeAllFragments();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Back goes to the shown fragment and closes it; with one fragment left the activity closes. */
    @Override
    public void onBackPressed() {
        if (actionBarLayout == null || !actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public INavigationLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public BaseFragment getLastFragment() {
        return actionBarLayout == null ? null : actionBarLayout.getLastFragment();
    }

    @Override
    public BaseFragment getSafeLastFragment() {
        return actionBarLayout == null ? null : actionBarLayout.getSafeLastFragment();
    }

    @Override
    public void presentFragment(BaseFragment fragment) {
        actionBarLayout.presentFragment(fragment);
    }

    @Override
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return actionBarLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    @Override
    public int getMainFragmentsCount() {
        return mainFragmentsStack.size();
    }

    @Override
    public void clearFragments() {
        actionBarLayout.removeAllFragments();
    }

    @Override
    public int getCurrentAccount() {
        return currentAccount;
    }

    @Override
    public void switchToAccount(int accountIndex, boolean removeAll) {
        if (accountIndex == currentAccount && !removeAll) {
            return;
        }
        UserConfig.selectedAccount = accountIndex;
        currentAccount = accountIndex;
        if (removeAll) {
            actionBarLayout.removeAllFragments();
            presentHome();
        } else {
            actionBarLayout.rebuildAllFragmentViews(false, true);
        }
    }

    private int lastStatusBarFlags;
    private int lastNavigationBarColor;

    @Override
    public void checkSystemBarColors(boolean status, boolean navigation, boolean force) {
        BaseFragment last = getLastFragment();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (status) {
            boolean light = last != null ? last.isLightStatusBar() : !Theme.isCurrentThemeDark();
            int flags = window.getDecorView().getSystemUiVisibility();
            int newFlags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (force || newFlags != lastStatusBarFlags) {
                window.getDecorView().setSystemUiVisibility(newFlags);
                lastStatusBarFlags = newFlags;
            }
        }
        if (navigation && last != null) {
            int color = last.getNavigationBarColor();
            if (force || color != lastNavigationBarColor) {
                window.setNavigationBarColor(color);
                lastNavigationBarColor = color;
            }
        }
    }
}
