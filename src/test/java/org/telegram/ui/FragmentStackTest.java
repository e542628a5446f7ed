package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    public static class TitledFragment extends BaseFragment {

        private final String title;
        boolean destroyed;

        TitledFragment(String title) {
            this.title = title;
        }

        @Override
        public View createView(Context context) {
            actionBar.setTitle(title);
            actionBar.setBackButtonDrawable(new BackDrawable(false));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            fragmentView = new FrameLayout(context);
            return fragmentView;
        }

        @Override
        public void onFragmentDestroy() {
            super.onFragmentDestroy();
            destroyed = true;
        }
    }

    private static boolean titleShown(TitledFragment fragment, String title) {
        ActionBar actionBar = fragment.getActionBar();
        return actionBar != null && actionBar.isShown()
                && actionBar.getTitleTextView().isShown()
                && title.contentEquals(actionBar.getTitleTextView().getText());
    }

    @Test
    public void presentedFragmentShowsItsTitleAndBackClosesIt() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The stack starts on the home screen.
        BaseFragment start = activity.getLastFragment();
        assertTrue(start instanceof com.lanmerex.main.HomeFragment);
        TitledFragment home = new TitledFragment("Home");
        TitledFragment details = new TitledFragment("Details");
        activity.presentFragment(home);
        activity.presentFragment(details);
        ShadowLooper.idleMainLooper();

        assertSame(details, activity.getLastFragment());
        assertTrue(titleShown(details, "Details"));
        assertFalse(titleShown(home, "Home"));
        assertSame(activity, details.getParentActivity());

        // The system back key closes the shown fragment and shows the one below.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(details.destroyed);
        assertSame(home, activity.getLastFragment());
        assertEquals(2, activity.getActionBarLayout().getFragmentStack().size());
        assertTrue(titleShown(home, "Home"));

        // So does the back button of the action bar.
        TitledFragment more = new TitledFragment("More");
        activity.presentFragment(more);
        ShadowLooper.idleMainLooper();
        assertTrue(titleShown(more, "More"));
        more.getActionBar().getBackButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(more.destroyed);
        assertSame(home, activity.getLastFragment());

        // Back closes the last presented fragment; the home screen below stays.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(home.destroyed);
        assertSame(start, activity.getLastFragment());
    }

    @Test
    public void fragmentShownAsSheetClosesTheSheetWhenFinished() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TitledFragment home = new TitledFragment("Home");
        activity.presentFragment(home);
        TitledFragment picker = new TitledFragment("Picker");
        org.telegram.ui.ActionBar.BottomSheet sheet = home.showAsSheet(picker);
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.isShowing());
        assertTrue(titleShown(picker, "Picker"));
        assertSame(home, activity.getLastFragment());

        picker.finishFragment();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertTrue(picker.destroyed);
        assertFalse(home.destroyed);
    }
}
