package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A small chip under a profile's name: a translucent pill, centred, sized to what the subclass
 * draws in it (drawContent, getContentWidth). textColor is the colour its content uses;
 * hasProfileColor and isOnProfilePhoto tell whether it sits on a coloured cover or a photo, where
 * content may switch to its coloured variant.
 */
public abstract class ProfileMusicView extends View {

    protected final Theme.ResourcesProvider resourcesProvider;
    protected int textColor;
    protected boolean hasProfileColor;
    protected boolean onProfilePhoto;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProfileMusicView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
    }

    public boolean isOnProfilePhoto() {
        return onProfilePhoto;
    }

    /** Draws the content from its left edge; the canvas is already moved there, alpha is the chip's. */
    public abstract void drawContent(Canvas canvas, float alpha);

    /** How wide the content is when at most availableWidth px are free. */
    public abstract float getContentWidth(float availableWidth);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(24), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float padding = AndroidUtilities.dp(9);
        float content = getContentWidth(getWidth() - padding * 2);
        float left = (getWidth() - content) / 2f - padding;
        rect.set(left, 0, left + content + padding * 2, getHeight());
        backgroundPaint.setColor(Theme.multAlpha(textColor, .12f));
        canvas.drawRoundRect(rect, getHeight() / 2f, getHeight() / 2f, backgroundPaint);
        canvas.save();
        canvas.translate(left + padding, 0);
        drawContent(canvas, 1f);
        canvas.restore();
    }
}
