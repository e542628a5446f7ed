/*
 * A click listener bound to a ChannelMonetizationLayout, an index, a long id and a context. Each
 * click passes them, plus the clicked view, to ChannelMonetizationLayout.onMonetizationClick.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

public final class MonetizationClickListener implements View.OnClickListener {
    public final ChannelMonetizationLayout layout;
    public final int index;
    public final long id;
    public final Context context;

    public MonetizationClickListener(ChannelMonetizationLayout layout, int index, long id, Context context) {
        this.layout = layout;
        this.index = index;
        this.id = id;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ChannelMonetizationLayout.onMonetizationClick(layout, index, id, context, view);
    }
}
