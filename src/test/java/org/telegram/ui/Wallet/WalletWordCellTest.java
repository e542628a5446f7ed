package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A secret-phrase word: completions come from the BIP-0039 list, and an unknown word turns red on leaving the field. */
@RunWith(RobolectricTestRunner.class)
public class WalletWordCellTest {

    @Test
    public void suggestsListedWordsAndMarksUnknownOnes() {
        assertEquals(2048, WalletEngine2.getMnemonicWordlist().length);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        WalletWordCell first = new WalletWordCell(activity, 1, false, null);
        WalletWordCell second = new WalletWordCell(activity, 2, false, null);
        layout.addView(first, new LinearLayout.LayoutParams(-1, 150));
        layout.addView(second, new LinearLayout.LayoutParams(-1, 150));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();

        EditText field = findEdit(first);
        field.requestFocus();
        field.setText("act");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ArrayList<String> shown = new ArrayList<>();
        texts(popup.getContentView(), shown);
        assertTrue(shown.toString(), shown.contains("action") && shown.contains("actor") && shown.contains("actress"));
        assertFalse(shown.contains("act"));

        field.setText("actr");
        findEdit(second).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.hasError());
        field.requestFocus();
        field.setText("Actress");
        assertFalse(first.hasError());
        assertEquals("Actress", first.getWord());
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
