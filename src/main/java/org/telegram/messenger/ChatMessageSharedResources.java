package org.telegram.messenger;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.telegram.group.R;

/** Drawables that message cells of one context share instead of each loading its own. */
public class ChatMessageSharedResources {

    /** The pin frame a live location's avatar sits in. */
    public final Drawable avatarLiveLocation;
    /** The red pin drawn in the middle of a map preview. */
    public final Drawable redLocationIcon;

    public ChatMessageSharedResources(Context context) {
        avatarLiveLocation = ContextCompat.getDrawable(context, R.drawable.livepin).mutate();
        redLocationIcon = ContextCompat.getDrawable(context, R.drawable.map_pin).mutate();
    }
}
