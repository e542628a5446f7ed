package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;

/** A fragment that holds other fragments in its own layout, as the home screen holds its tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeHostTest {

    static class Host extends BaseFragment {
        INavigationLayout inner;

        @Override
        public boolean needActionBar() {
            return false;
        }

        @Override
        public View createView(Context context) {
            inner = INavigationLayout.create(getParentActivity(), false);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(inner.getView());
            fragmentView = frame;
            return frame;
        }

        @Override
        public boolean presentFragment(BaseFragment fragment) {
            return inner.presentFragment(fragment);
        }

        @Override
        public boolean presentFragmentToParent(BaseFragment fragment) {
            return parentLayout.presentFragment(fragment);
        }
    }

    static class Page extends BaseFragment {
        @Override
        public View createView(Context context) {
            actionBar.setTitle("Chats");
            fragmentView = new FrameLayout(context);
            return fragmentView;
        }
    }

    @Test
    public void tabPagePresentsOverTheOuterLayoutAndShowsTheConnectionState() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host host = new Host();
        activity.presentFragment(host);
        ShadowLooper.idleMainLooper();
        assertNull(host.getActionBar());

        Page tab = new Page();
        tab.setNewParentFragment(host);
        host.presentFragment(tab);
        assertSame(tab, host.inner.getLastFragment());

        // A screen the tab opens goes over the whole home, not into the tab's own layout.
        Page chat = new Page();
        assertTrue(tab.presentFragmentToParent(chat));
        assertSame(chat, activity.getLastFragment());
        assertSame(tab, host.inner.getLastFragment());

        boolean[] tapped = {false};
        host.inner.setTitleOverlayText("Connecting", R.string.Connecting, () -> tapped[0] = true);
        assertEquals("Connecting...", tab.getActionBar().getTitleTextView().getText().toString());
        tab.getActionBar().getTitleTextView().performClick();
        assertTrue(tapped[0]);
        host.inner.setTitleOverlayText(null, 0, null);
        assertEquals("Chats", tab.getActionBar().getTitleTextView().getText().toString());
    }
}
