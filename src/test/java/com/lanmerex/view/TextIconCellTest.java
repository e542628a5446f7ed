package com.lanmerex.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

/** A row's XML attributes reach its views, and reusing the row clears the old value text. */
@RunWith(RobolectricTestRunner.class)
public class TextIconCellTest {

    @Test
    public void xmlAttributesApplyAndReuseClearsValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "@string/Passcode")
                .addAttribute(R.attr.rightText, "On")
                .addAttribute(R.attr.hasLine, "false")
                .build();
        TextIconCell cell = new TextIconCell(activity, attrs);
        TextView left = cell.findViewById(R.id.left_text);
        TextView right = cell.findViewById(R.id.right_text);
        assertEquals(LocaleController.getString(R.string.Passcode), left.getText().toString());
        assertEquals("On", right.getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.divide_line).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.left_icon).getVisibility());

        cell.setTextAndIcon("Sessions", R.drawable.icon_device, true);
        assertEquals("", right.getText().toString());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.left_icon).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.divide_line).getVisibility());
    }
}
