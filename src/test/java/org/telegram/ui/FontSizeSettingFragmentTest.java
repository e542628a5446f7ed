package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanmerex.slidemenu.FontSizeSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.SharedConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Components.SeekBarView;

import java.time.Duration;

/**
 * Dragging the font-size screen's slider stores the new message text size (SharedConfig and the
 * "fons_size" preference) and lays the preview's messages out again at that size.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSizeSettingFragmentTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheSliderSavesTheTextSize() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FontSizeSettingFragment screen = new FontSizeSettingFragment();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        SeekBarView bar = SettingsScreensTestUtil.find(screen.getFragmentView(), SeekBarView.class);
        ChatMessageCell preview = SettingsScreensTestUtil.find(screen.getFragmentView(), ChatMessageCell.class);
        Object oldLayout = preview.getMessageObject().textLayout;

        // the middle of the bar is 12 + 18 * 0.5 = 21
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        assertEquals(21, SharedConfig.fontSize);
        assertEquals(21, ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("fons_size", 0));
        // the far right end is the largest size, 30
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        assertEquals(30, SharedConfig.fontSize);
        assertEquals(30, ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("fons_size", 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(org.telegram.messenger.AndroidUtilities.dp(30), Theme.chat_msgTextPaint.getTextSize(), 0.5f);
        assertNotSame(oldLayout, preview.getMessageObject().textLayout);
    }
}
