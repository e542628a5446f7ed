package org.telegram.ui.Components;

import android.content.Context;

/**
 * A list that may run under a see-through action bar: it does not clip its rows to its padding,
 * so rows scroll on under a bar its padding keeps clear at rest.
 */
public class BlurredRecyclerView extends RecyclerListView {

    public BlurredRecyclerView(Context context) {
        super(context);
        setClipToPadding(false);
    }
}
