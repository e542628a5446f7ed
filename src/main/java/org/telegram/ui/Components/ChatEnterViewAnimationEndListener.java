/*
 * Reports the end of a dynamic animation back to ChatActivityEnterView. It supplies the dialog,
 * avatar view and start coordinates captured at creation, along with the animation, its canceled
 * flag, and its final value and velocity.
 */
package org.telegram.ui.Components;

import android.app.Dialog;

import androidx.dynamicanimation.animation.DynamicAnimation;

// OnAnimationEndListener expressed as a lambda.
public final class ChatEnterViewAnimationEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final ChatActivityEnterView view;
    public final Dialog dialog; // dialog
    public final SimpleAvatarView avatarView; // avatarView
    /**
     * startX and startY are final values fixed when the listener is built, not read again at the
     * end of the animation.
     */
    public final float startX;
    public final float startY;

    public ChatEnterViewAnimationEndListener(ChatActivityEnterView view, Dialog dialog, SimpleAvatarView avatarView, float startX, float startY) {
        this.view = view;
        this.dialog = dialog;
        this.avatarView = avatarView;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        ChatActivityEnterView.onAvatarAnimationEnd(view, dialog, avatarView, startX, startY, animation, canceled, value, velocity);
    }
}
