package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Cells.CheckBoxCell;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The mini-app terms: Continue stays off until the box is ticked; Continue opens, any other close runs onDismiss once. */
@RunWith(RobolectricTestRunner.class)
public class WebAppDisclaimerAlertTest {

    @Test
    public void continueNeedsTheBoxAndDismissRunsOnlyWithoutIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Boolean> opened = new ArrayList<>();
        AtomicInteger dismissed = new AtomicInteger();

        WebAppDisclaimerAlert.show(activity, opened::add, null, dismissed::incrementAndGet);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        View positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(positive.isEnabled());
        CheckBoxCell box = find(alert.getWindow().getDecorView());
        assertNotNull(box);
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(positive.isEnabled());
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
        assertTrue(opened.get(0));
        assertEquals(0, dismissed.get());
        assertFalse(alert.isShowing());

        WebAppDisclaimerAlert.show(activity, opened::add, null, dismissed::incrementAndGet);
        Dialog second = ShadowDialog.getLatestDialog();
        second.dismiss();
        second.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened.size());
        assertEquals(1, dismissed.get());
    }

    private static CheckBoxCell find(View view) {
        if (view instanceof CheckBoxCell) {
            return (CheckBoxCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBoxCell found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
