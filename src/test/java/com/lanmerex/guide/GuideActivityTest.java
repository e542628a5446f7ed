package com.lanmerex.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerex.guide.indicator.PageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginActivity;

/** The intro pages before sign-in: five pages with their dots, Start Messaging opens the sign-in screen in their place. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void pagesThenStartMessagingOpensSignIn() throws Exception {
        backend.server.BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            GuideActivity guide = new GuideActivity();
            activity.presentFragment(guide);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(0L, MessagesController.getGlobalMainSettings().getLong("intro_crashed_time", 0));

            View root = guide.getFragmentView();
            GuideViewPager pager = find(root, GuideViewPager.class);
            PageIndicator dots = find(root, PageIndicator.class);
            assertEquals(5, pager.getAdapter().getCount());
            assertEquals(5, dots.getCount());
            assertNotNull(findText(root, "Welcome"));
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, dots.getSelected());

            findText(root, "Start Messaging").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getLastFragment() instanceof LoginActivity);
            assertEquals(0L, MessagesController.getGlobalMainSettings().getLong("intro_crashed_time", -1));
        } finally {
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
