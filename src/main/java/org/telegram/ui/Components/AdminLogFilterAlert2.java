package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

import org.telegram.ui.ActionBar.BottomSheet;

/**
 * The admin log's filter list: which kinds of action the log shows, row by row; row 0 is "All actions".
 * Only the list's tap (AdminLogFilterItemClickListener) is written yet; nothing opens it so far.
 */
public class AdminLogFilterAlert2 extends BottomSheet {

    /** Whether each row's kind of action is shown; all are at first. */
    public final boolean[] checked;

    public AdminLogFilterAlert2(Context context, int rows) {
        super(context, false);
        checked = new boolean[rows];
        Arrays.fill(checked, true);
    }

    /**
     * A tap on a row shows or hides its kind; on "All actions" it shows or hides every kind, and
     * "All actions" stays ticked only while every kind is. The row shows its state.
     */
    public static void handleItemClick(AdminLogFilterAlert2 alert, View view, int position, float x, float y) {
        boolean[] checked = alert.checked;
        if (position < 0 || position >= checked.length) {
            return;
        }
        boolean on = !checked[position];
        if (position == 0) {
            Arrays.fill(checked, on);
        } else {
            checked[position] = on;
            checked[0] = true;
            for (int i = 1; i < checked.length; i++) {
                checked[0] &= checked[i];
            }
        }
        view.setSelected(on);
    }
}
