package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The keyboard's page of trending sticker sets. Not built yet: it is here as the type
 * EmojiView.EmojiViewDelegate.onTrendingLayoutShown is told of.
 */
public class TrendingStickersLayout extends FrameLayout {

    public TrendingStickersLayout(Context context) {
        super(context);
    }
}
