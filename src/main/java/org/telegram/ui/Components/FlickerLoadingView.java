package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;

/**
 * The placeholder shown while a list loads: gray skeleton rows shaped like the list's rows (an
 * avatar or file icon and two text lines), with a light band sweeping across them while the
 * animation runs. It fills its height with rows, or draws one row when set to a single cell.
 */
public class FlickerLoadingView extends View {

    /** Chat rows: a 56dp avatar with a name and a message line. */
    public static final int DIALOG_TYPE = 1;
    /** File rows: a rounded square icon with a name and a size line. */
    public static final int FILES_TYPE = 3;
    /** Contact rows: a 46dp avatar with a name and a status line. */
    public static final int USERS_TYPE = 6;

    private final Theme.ResourcesProvider resourcesProvider;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private LinearGradient gradient;
    private int gradientWidth;
    private int gradientColor;
    private int gradientBase;
    private int viewType = DIALOG_TYPE;
    private boolean runAnim = true;
    private boolean singleCell;
    private boolean showDate = true;

    public FlickerLoadingView(Context context) {
        this(context, null);
    }

    public FlickerLoadingView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
    }

    public void setViewType(int type) {
        viewType = type;
        requestLayout();
        invalidate();
    }

    /** Whether the light band sweeps; when off the rows are drawn plain. */
    public void setRunAnim(boolean value) {
        runAnim = value;
        invalidate();
    }

    public void setIsSingleCell(boolean value) {
        singleCell = value;
        requestLayout();
        invalidate();
    }

    /** Whether chat rows draw a short date stub on the end side. */
    public void showDate(boolean value) {
        showDate = value;
        invalidate();
    }

    private int getRowHeight() {
        switch (viewType) {
            case USERS_TYPE:
                return AndroidUtilities.dp(64);
            case FILES_TYPE:
                return AndroidUtilities.dp(56);
            default:
                return AndroidUtilities.dp(78);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (singleCell) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getRowHeight(), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        int base = ColorUtils.blendARGB(color, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider), 0.15f);
        paint.setColor(base);
        int width = getWidth();
        int rowHeight = getRowHeight();
        int rows = singleCell ? 1 : Math.max(1, (getHeight() + rowHeight - 1) / rowHeight);
        boolean rtl = LocaleController.isRTL;
        if (runAnim) {
            int bandWidth = AndroidUtilities.dp(200);
            if (gradient == null || gradientWidth != bandWidth || gradientColor != color || gradientBase != base) {
                gradientWidth = bandWidth;
                gradientColor = color;
                gradientBase = base;
                int light = ColorUtils.blendARGB(base, color, 0.6f);
                gradient = new LinearGradient(0, 0, bandWidth, 0, new int[]{base, light, base}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            }
            long period = sweepPeriod;
            float progress = (SystemClock.elapsedRealtime() % period) / (float) period;
            matrix.setTranslate(-bandWidth + progress * (width + 2 * bandWidth), 0);
            gradient.setLocalMatrix(matrix);
            highlightPaint.setShader(gradient);
        }
        Paint rowPaint = runAnim ? highlightPaint : paint;
        for (int i = 0; i < rows; i++) {
            int top = i * rowHeight;
            float iconSize, iconX, textX;
            boolean round = viewType != FILES_TYPE;
            if (viewType == USERS_TYPE) {
                iconSize = AndroidUtilities.dp(46);
                iconX = AndroidUtilities.dp(13);
            } else if (viewType == FILES_TYPE) {
                iconSize = AndroidUtilities.dp(40);
                iconX = AndroidUtilities.dp(12);
            } else {
                iconSize = AndroidUtilities.dp(56);
                iconX = AndroidUtilities.dp(10);
            }
            textX = iconX + iconSize + AndroidUtilities.dp(14);
            float cy = top + rowHeight / 2f;
            setRect(rtl, width, iconX, cy - iconSize / 2f, iconX + iconSize, cy + iconSize / 2f);
            if (round) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), iconSize / 2f, rowPaint);
            } else {
                canvas.drawRoundRect(rect, AndroidUtilities.dp(6), AndroidUtilities.dp(6), rowPaint);
            }
            float lineHeight = AndroidUtilities.dp(10);
            float r = AndroidUtilities.dp(4);
            setRect(rtl, width, textX, cy - AndroidUtilities.dp(12) - lineHeight / 2, textX + AndroidUtilities.dp(140), cy - AndroidUtilities.dp(12) + lineHeight / 2);
            canvas.drawRoundRect(rect, r, r, rowPaint);
            setRect(rtl, width, textX, cy + AndroidUtilities.dp(10) - lineHeight / 2, textX + Math.min(AndroidUtilities.dp(260), width - textX - AndroidUtilities.dp(16)), cy + AndroidUtilities.dp(10) + lineHeight / 2);
            canvas.drawRoundRect(rect, r, r, rowPaint);
            if (viewType == DIALOG_TYPE && showDate) {
                setRect(rtl, width, width - AndroidUtilities.dp(16) - AndroidUtilities.dp(36), cy - AndroidUtilities.dp(12) - lineHeight / 2, width - AndroidUtilities.dp(16), cy - AndroidUtilities.dp(12) + lineHeight / 2);
                canvas.drawRoundRect(rect, r, r, rowPaint);
            }
        }
        if (runAnim) {
            invalidate();
        }
    }

    private void setRect(boolean rtl, int width, float left, float top, float right, float bottom) {
        if (rtl) {
            rect.set(width - right, top, width - left, bottom);
        } else {
            rect.set(left, top, right, bottom);
        }
    }

    /** How long one sweep of the light band takes, in milliseconds. */
    public void setSpeed(float periodMs) {
        sweepPeriod = Math.max(1L, (long) periodMs);
        invalidate();
    }

    private long sweepPeriod = 1200;
}
