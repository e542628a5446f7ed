/*
 * A "Up to N MB" row over a slider whose stops are file sizes (the auto-download sheet's limit).
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SlideChooseView;

public class MaxFileSizeCell extends LinearLayout {

    /** The stops, in bytes. */
    public static final long[] SIZES = {1024L * 1024, 5L * 1024 * 1024, 10L * 1024 * 1024, 50L * 1024 * 1024,
            100L * 1024 * 1024, 500L * 1024 * 1024, 1536L * 1024 * 1024};

    private final TextView titleView;
    private final SlideChooseView slider;
    private long size = SIZES[0];

    public MaxFileSizeCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 21, 12, 21, 0));
        slider = new SlideChooseView(context);
        slider.setCallback(index -> setSize(SIZES[index]));
        addView(slider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setSize(size);
    }

    public long getSize() {
        return size;
    }

    /** Shows the given limit on the nearest stop at or below it. */
    public void setSize(long value) {
        int selected = 0;
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = AndroidUtilities.formatFileSize(SIZES[i]);
            if (SIZES[i] <= value) {
                selected = i;
            }
        }
        size = SIZES[selected];
        slider.setOptions(selected, labels);
        titleView.setText(LocaleController.formatString(R.string.AutoDownloadUpTo, AndroidUtilities.formatFileSize(size)));
    }
}
