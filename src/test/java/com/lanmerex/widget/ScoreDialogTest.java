package com.lanmerex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScoreDialogTest {

    @Test
    public void promptWaitsTwentyMinutesIsPostponedWhenClosedAndEndsWithFiveStars() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DisplayControl control = ScoreDialog.Companion.getController();
        long today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

        // LaunchActivity's onResume started the 20-minute wait; its observer shows the prompt.
        assertNull(control.checkShowDialog(activity, null));
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ScoreDialog && first.isShowing());

        // Closed without a rating: asked again four days later, not today.
        first.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(today + 4, MessagesController.getGlobalMainSettings().getLong("score_enable_show_day", 0));
        control.enterApp();
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
        assertNull(control.checkShowDialog(activity, null));

        // Five stars open the store page and end the prompts for good.
        MessagesController.getGlobalMainSettings().edit().putLong("score_enable_show_day", 0).apply();
        ScoreDialog dialog = new ScoreDialog(activity);
        dialog.show();
        TextView sure = dialog.findViewById(R.id.score_sure);
        assertFalse(sure.isEnabled());
        dialog.findViewById(R.id.score_star_4).performClick();
        assertTrue(dialog.findViewById(R.id.score_star_2).isSelected());
        sure.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, MessagesController.getGlobalMainSettings().getLong("score_enable_show_day", 0));
    }
}
