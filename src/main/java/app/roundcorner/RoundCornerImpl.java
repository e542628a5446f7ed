/*
 * Cuts a view's content to a rounded rectangle with per-corner radii and can draw a border around
 * it. init reads attributes and allocates the paths, rects and radius arrays, and onSizeChanged
 * and every setter rebuild radii and rectangles from the stored size. beginLayer saves an
 * offscreen layer before the content is drawn, and draw erases everything outside the rounded
 * shape from it, restores it, then strokes the border on top. Setter values pass through
 * DensityUtil.dpToPx, while attribute values arrive as pixel dimensions.
 */
package app.roundcorner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.dimension.DensityUtil;
import org.telegram.messenger.R;

public class RoundCornerImpl implements RoundCorner {

    /**
     * Corner radii in pixels, measured to the view's outer edge; updateRadii subtracts the stroke
     * width from them.
     */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    /**
     * When true, onSizeChanged overwrites all four radii with half the shorter side.
     */
    public boolean circle;

    /**
     * Eight values, an x and y radius per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects; radii shape the content clip, innerRadii the
     * border line.
     */
    public float[] radii;
    public float[] innerRadii;

    public float strokeWidth;
    public int strokeColor;
    /**
     * Read from the same attribute as strokeColor; when stateful it replaces strokeColor on every
     * draw using the view's state.
     */
    public ColorStateList strokeColors;

    public Path clipPath;
    public Path outerPath;
    public Paint paint;
    public RectF rect;
    public RectF outerRect;
    public RectF strokeRect;

    public Xfermode xfermode;
    public Context context;
    public View view;
    public int width;
    public int height;

    public boolean newLayer;

    /**
     * Like every radius setter, this does nothing before init has stored a context; once a view is
     * attached it rebuilds radii and rectangles at the current size so the next frame uses the new
     * value.
     */
    @Override
    public void setRightRadius(float radius) {
        if (context != null) {
            topRightRadius = bottomRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBottomLeftRadius(float radius) {
        if (context != null) {
            bottomLeftRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setTopLeftRadius(float radius) {
        if (context != null) {
            topLeftRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBottomRadius(float radius) {
        if (context != null) {
            bottomLeftRadius = bottomRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setTopRadius(float radius) {
        if (context != null) {
            topLeftRadius = topRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setTopRightRadius(float radius) {
        if (context != null) {
            topRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    /**
     * Must run before the view's content is drawn, since draw erases from and restores this saved
     * layer. With newLayer above Android P the layer spans the whole view; otherwise it covers
     * only rect, the area inside the stroke.
     */
    @Override
    public void beginLayer(Canvas canvas) {
        if (newLayer && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            canvas.saveLayer(outerRect, null, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        }
    }

    @Override
    public void init(Context ctx, AttributeSet attrs, View view) {

        // Giving a background-less ViewGroup a transparent background lets it draw itself, so its
        // drawing passes reach this class.
        if (view instanceof ViewGroup && view.getBackground() == null) {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }

        this.context = ctx;
        this.view = view;
        radii = new float[8];
        innerRadii = new float[8];
        paint = new Paint();
        rect = new RectF();
        strokeRect = new RectF();
        outerRect = new RectF();
        clipPath = new Path();
        outerPath = new Path();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        strokeColor = Color.WHITE;

        //xml attr
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.RoundCorner);
        if (typedArray == null) {
            return;
        }

        float radius = typedArray.getDimension(R.styleable.RoundCorner_rRadius, 0);
        float leftRadius = typedArray.getDimension(R.styleable.RoundCorner_rLeftRadius, radius);
        float rightRadius = typedArray.getDimension(R.styleable.RoundCorner_rRightRadius, radius);
        float topRadius = typedArray.getDimension(R.styleable.RoundCorner_rTopRadius, radius);
        float bottomRadius = typedArray.getDimension(R.styleable.RoundCorner_rBottomRadius, radius);

        // Each corner falls back to its top or bottom radius when that is positive, else to its
        // left or right radius, each of which defaults to rRadius. Example: rRadius 8dp with
        // rTopRadius 16dp gives top corners 16dp and bottom corners 8dp.
        topLeftRadius = typedArray.getDimension(R.styleable.RoundCorner_rTopLeftRadius, topRadius > 0 ? topRadius : leftRadius);
        topRightRadius = typedArray.getDimension(R.styleable.RoundCorner_rTopRightRadius, topRadius > 0 ? topRadius : rightRadius);
        bottomLeftRadius = typedArray.getDimension(R.styleable.RoundCorner_rBottomLeftRadius, bottomRadius > 0 ? bottomRadius : leftRadius);
        bottomRightRadius = typedArray.getDimension(R.styleable.RoundCorner_rBottomRightRadius, bottomRadius > 0 ? bottomRadius : rightRadius);

        strokeWidth = typedArray.getDimension(R.styleable.RoundCorner_rStrokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.RoundCorner_rStrokeColor, strokeColor);
        strokeColors = typedArray.getColorStateList(R.styleable.RoundCorner_rStrokeColor);
        newLayer = typedArray.getBoolean(R.styleable.RoundCorner_rNewLayer, false);

        if (newLayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && view instanceof ViewGroup) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        typedArray.recycle();
    }

    @Override
    public void setRadius(float radius) {
        if (context != null) {
            topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setLeftRadius(float radius) {
        if (context != null) {
            topLeftRadius = bottomLeftRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    @Override
    public void setBottomRightRadius(float radius) {
        if (context != null) {
            bottomRightRadius = DensityUtil.dpToPx(context, radius);
            if (view != null) {
                onSizeChanged(width, height);
                view.invalidate();
            }
        }
    }

    /**
     * The parameter shadows the width field, so the stored view width is read through this.width.
     */
    @Override
    public void setStrokeWidth(float width) {
        if (context != null) {
            strokeWidth = DensityUtil.dpToPx(context, width);
            if (view != null) {
                onSizeChanged(this.width, height);
                view.invalidate();
            }
        }
    }

    /**
     * Content corners shrink by the whole stroke width because rect is inset by it, and the border
     * path shrinks by half because its line is centred on strokeRect. Example: a 12px corner with
     * a 4px stroke gives 8px for the clip and 10px for the border.
     */
    public final void updateRadii() {
        radii[0] = radii[1] = topLeftRadius - strokeWidth;
        radii[2] = radii[3] = topRightRadius - strokeWidth;
        radii[4] = radii[5] = bottomRightRadius - strokeWidth;
        radii[6] = radii[7] = bottomLeftRadius - strokeWidth;
        innerRadii[0] = innerRadii[1] = topLeftRadius - strokeWidth / 2;
        innerRadii[2] = innerRadii[3] = topRightRadius - strokeWidth / 2;
        innerRadii[4] = innerRadii[5] = bottomRightRadius - strokeWidth / 2;
        innerRadii[6] = innerRadii[7] = bottomLeftRadius - strokeWidth / 2;
    }

    /**
     * Draws the whole-view rectangle minus the rounded content shape with DST_OUT, clearing the
     * corner areas and stroke band from the layer, then restore composites the layer onto the
     * view; it relies on beginLayer's save, which restore pops.
     */
    @Override
    public void draw(Canvas canvas, int[] state) {
        paint.reset();
        clipPath.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        clipPath.addRoundRect(rect, radii, Path.Direction.CCW);
        outerPath.reset();
        outerPath.addRect(outerRect, Path.Direction.CCW);
        outerPath.op(clipPath, Path.Op.DIFFERENCE);
        canvas.drawPath(outerPath, paint);
        paint.setXfermode(null);
        canvas.restore();

        // The border is drawn after restore, on the parent canvas, so the erasing pass cannot
        // clear it.
        if (strokeWidth > 0) {
            if (strokeColors != null && strokeColors.isStateful()) {
                strokeColor = strokeColors.getColorForState(state, strokeColors.getDefaultColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            clipPath.reset();
            clipPath.addRoundRect(strokeRect, innerRadii, Path.Direction.CCW);
            canvas.drawPath(clipPath, paint);
        }
    }

    /**
     * Stores the size and rebuilds radii and the three rectangles; the rectangles are null until
     * init runs. Example: 100 by 60 with a 4px stroke gives rect 4,4 to 96,56, strokeRect 2,2 to
     * 98,58 and outerRect 0,0 to 100,60, so the stroke covers the outermost 4px.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;

        if (circle) {
            float radius = Math.min(height, width) * 1.0f / 2;
            topLeftRadius = topRightRadius = bottomRightRadius = bottomLeftRadius = radius;
        }
        updateRadii();
        if (rect != null) {
            rect.set(strokeWidth, strokeWidth, (float) width - strokeWidth, (float) height - strokeWidth);
        }
        if (strokeRect != null) {
            strokeRect.set(strokeWidth / 2, strokeWidth / 2, (float) width - strokeWidth / 2, (float) height - strokeWidth / 2);
        }
        if (outerRect != null) {
            outerRect.set(0, 0, width, height);
        }
    }

    /**
     * Needs no context and does no unit conversion; a stateful strokeColors list still overrides
     * this value on the next draw.
     */
    @Override
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }
}
