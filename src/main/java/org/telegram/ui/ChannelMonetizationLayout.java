package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A channel's monetization page. Only its rows' tap (MonetizationClickListener) is written yet;
 * nothing opens it so far.
 */
public class ChannelMonetizationLayout extends FrameLayout {

    /** The channel of the picked row, and its index (-1: none picked). */
    public long selectedId;
    public int selectedIndex = -1;
    private View selectedView;

    public ChannelMonetizationLayout(Context context) {
        super(context);
    }

    /** A tap on row index of channel id picks it; the tapped row shows as selected, the one picked before no longer. */
    public static void onMonetizationClick(ChannelMonetizationLayout layout, int index, long id, Context context, View view) {
        if (layout.selectedView != null) {
            layout.selectedView.setSelected(false);
        }
        layout.selectedIndex = index;
        layout.selectedId = id;
        layout.selectedView = view;
        view.setSelected(true);
    }
}
