package com.lanmerex.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanmerex.layoutinflate.AsyncInflateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateNavigatorTest {

    @Test
    public void rateAndUpdateOpenTheWebStorePageWithoutAStoreApp() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateNavigator.openRatePage(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), intent.getDataString());

        // From a context that is no activity there is no in-app flow: the store page again.
        UpdateNavigator.startUpgrade(app);
        assertEquals(intent.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(new UpdateNavigator().getVersionName().startsWith("Version "));

        // From a dialog (its context wraps the activity) the in-app flow runs; the store here
        // offers no update, so it ends on the store page too.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        UpdateNavigator.startUpgrade(new android.view.ContextThemeWrapper(activity, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(intent.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static class TabBarItemScreen extends AsyncInflateFragment {
        View bound;

        TabBarItemScreen() {
            super(R.layout.item_tab_bar);
        }

        @Override
        public void onViewInflated(View view) {
            bound = view;
        }
    }

    @Test
    public void layoutScreenBindsTheRootItShows() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TabBarItemScreen screen = new TabBarItemScreen();
        View view = screen.createView((Context) activity);
        // the shown view is the skinnable frame (BasePagerFragment hosts its empty view in it);
        // the subclass binds the layout's root, the frame's only child
        assertTrue(view instanceof skin.support.widget.SkinCompatFrameLayout);
        assertSame(view, screen.getFragmentView());
        assertSame(((android.view.ViewGroup) view).getChildAt(0), screen.bound);
        assertTrue(view.findViewById(R.id.tab_bar_title) != null);
    }
}
