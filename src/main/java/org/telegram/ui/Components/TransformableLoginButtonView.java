/*
 * The sign-in screen's next button. At transform progress 0 it is a wide rounded button with its
 * label; at 1 it is a round button without the label, the form it takes while the screen waits for
 * the server (LoginActivity.updateLoginButtonAnimation moves between the two).
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class TransformableLoginButtonView extends TextView {

    private final GradientDrawable background = new GradientDrawable();
    private float transformProgress;

    public TransformableLoginButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setTypeface(AndroidUtilities.bold());
        setSingleLine(true);
        setBackground(background);
        updateColors();
        setTransformProgress(0);
    }

    public void updateColors() {
        background.setColor(Theme.getColor(Theme.key_featuredStickers_addButton));
        setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
    }

    public float getTransformProgress() {
        return transformProgress;
    }

    /** 0 the wide labelled button, 1 the round one; the corners round off and the label fades. */
    public void setTransformProgress(float progress) {
        transformProgress = progress;
        float radius = AndroidUtilities.dp(8) + (AndroidUtilities.dp(24) - AndroidUtilities.dp(8)) * progress;
        background.setCornerRadius(radius);
        setAlpha(1f);
        setTextColor(getCurrentTextColor() & 0x00ffffff | ((int) (255 * (1f - progress)) << 24));
        setEnabled(progress == 0);
    }
}
