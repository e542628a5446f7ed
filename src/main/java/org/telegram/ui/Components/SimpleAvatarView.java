package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

/**
 * A peer's round avatar; the composer's send-as avatar flies as one (ChatEnterViewAnimationEndListener).
 * Nothing of it beyond the view is called yet.
 */
public class SimpleAvatarView extends View {

    public SimpleAvatarView(Context context) {
        super(context);
    }
}
