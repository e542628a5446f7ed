/*
 * Implements the rounded-corner helper. init reads radii, stroke width and color, and the layer
 * option from RoundCorner attributes. onSizeChanged derives three rectangles and two radius arrays
 * from the size and stroke width. applyClip saves a layer, and drawing done after it lands in that
 * layer. drawRoundCorner then erases everything outside the rounded content rectangle, restores
 * the layer and strokes the border. Its restore pairs with applyClip's saveLayer, so the two must
 * be called in that order. Each radius setter converts dp to px, reruns onSizeChanged with the
 * stored size and invalidates the view.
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

import androidx.annotation.ColorInt;

import org.telegram.messenger.R;

import app.util2.DensityUtils;

public class RoundCornerHelperImpl implements RoundCornerHelper {

    private Context context;

    private View view;          //依附的控件

    private float strokeWidth;
    private Paint paint;

    private RectF contentRect;
    private RectF strokeRect;
    private RectF outerRect;
    /**
     * Holds x/y pairs for top-left, top-right, bottom-right and bottom-left, as Path.addRoundRect
     * takes them.
     */
    private float[] radii;  // 内容圆角大小
    /**
     * The stroke is centered on strokeRect's edge, so these radii are reduced by only half the
     * stroke width.
     */
    private float[] strokeRadii;  // 边框圆角大小
    private Path clipPath;  // 用于绘制背景和剪裁内容的路径

    private Path diffPath; //用于View级别，绘制内容圆角的路径
    private Xfermode xfermode; //View级别，用于去除圆角以外的部分

    private int width;   //依附的控件的宽度
    private int height;  //依附的控件的高度

    private int strokeColor;  //边框颜色
    private ColorStateList strokeColorList;
    private float topLeftRadius;        //内容矩形左上角圆角大小
    private float topRightRadius;       //内容矩形右上角圆角大小
    private float bottomRightRadius;    //内容矩形右下角圆角大小
    private float bottomLeftRadius;     //内容矩形左下角圆角大小

    private boolean isCircle;           //是否是绘制成一个圆形

    /**
     * This is read from rNewLayer. It widens applyClip's layer to outerRect on API above 28, and
     * on API 28+ it puts ViewGroups on a software layer.
     */
    private boolean useNewLayer;        //是否使用离屏缓存，默认不使用

    /**
     * For example, a 20 px corner with a 4 px stroke gives a content radius of 16 and a stroke
     * radius of 18.
     */
    private void computeRadii() {
        radii[0] = radii[1] = topLeftRadius - strokeWidth;
        radii[2] = radii[3] = topRightRadius - strokeWidth;
        radii[4] = radii[5] = bottomRightRadius - strokeWidth;
        radii[6] = radii[7] = bottomLeftRadius - strokeWidth;

        strokeRadii[0] = strokeRadii[1] = topLeftRadius - strokeWidth / 2f;
        strokeRadii[2] = strokeRadii[3] = topRightRadius - strokeWidth / 2f;
        strokeRadii[4] = strokeRadii[5] = bottomRightRadius - strokeWidth / 2f;
        strokeRadii[6] = strokeRadii[7] = bottomLeftRadius - strokeWidth / 2f;
    }

    /**
     * Like the other radius setters, this ignores calls before init, when context is null. It
     * recomputes geometry from the stored width and height, which stay 0 until the first
     * onSizeChanged.
     */
    @Override
    public void setRightRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topRightRadius = bottomRightRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setBottomLeftRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        bottomLeftRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setTopLeftRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topLeftRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setBottomRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        bottomRightRadius = bottomLeftRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setTopRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topRightRadius = topLeftRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void setTopRightRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topRightRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }

    @Override
    public void applyClip(Canvas canvas) {
        RectF rectF;
        // Without the option, the layer covers only contentRect, which is inset by the stroke
        // width.
        if (useNewLayer && Build.VERSION.SDK_INT > 28) {
            rectF = outerRect;
        } else {
            rectF = contentRect;
        }
        canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void init(Context context, AttributeSet attrs, View view) {
        // A fully transparent background changes nothing visible but gives a background-less
        // ViewGroup something to draw, so it is not skipped during drawing.
        if (view instanceof ViewGroup && view.getBackground() == null) {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }

        this.context = context;
        this.view = view;

        radii = new float[8];
        strokeRadii = new float[8];
        paint = new Paint();
        contentRect = new RectF();
        strokeRect = new RectF();
        outerRect = new RectF();
        clipPath = new Path();

        diffPath = new Path();
        // On API 23+, DST_OUT is drawn with the outer rectangle minus the rounded shape, which
        // erases the corners. Older versions draw the rounded shape itself with DST_IN.
        xfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
        strokeColor = Color.WHITE;

        TypedArray terribleTa = context.obtainStyledAttributes(attrs, R.styleable.RoundCorner);
        if (terribleTa == null) {
            return;
        }
        //设置圆角的每个角的半径
        float commonRadius = terribleTa.getDimension(R.styleable.RoundCorner_rRadius, 0);
        // Fallback chain: a corner attribute wins, then its top or bottom side if positive, then
        // its left or right side, then rRadius, then 0. For example, rRadius 8dp with rTopRadius
        // 12dp gives top corners 12dp and bottom corners 8dp.
        float leftRadius = terribleTa.getDimension(R.styleable.RoundCorner_rLeftRadius, commonRadius);
        float rightRadius = terribleTa.getDimension(R.styleable.RoundCorner_rRightRadius, commonRadius);
        float topRadius = terribleTa.getDimension(R.styleable.RoundCorner_rTopRadius, commonRadius);
        float bottomRadius = terribleTa.getDimension(R.styleable.RoundCorner_rBottomRadius, commonRadius);
        topLeftRadius = terribleTa.getDimension(R.styleable.RoundCorner_rTopLeftRadius, topRadius > 0 ? topRadius : leftRadius);
        topRightRadius = terribleTa.getDimension(R.styleable.RoundCorner_rTopRightRadius, topRadius > 0 ? topRadius : rightRadius);
        bottomLeftRadius = terribleTa.getDimension(R.styleable.RoundCorner_rBottomLeftRadius, bottomRadius > 0 ? bottomRadius : leftRadius);
        bottomRightRadius = terribleTa.getDimension(R.styleable.RoundCorner_rBottomRightRadius, bottomRadius > 0 ? bottomRadius : rightRadius);

        strokeWidth = terribleTa.getDimension(R.styleable.RoundCorner_rStrokeWidth, 0);
        //描边的颜色
        strokeColor = terribleTa.getColor(R.styleable.RoundCorner_rStrokeColor, strokeColor);
        // This list replaces strokeColor at draw time only when it is stateful.
        strokeColorList = terribleTa.getColorStateList(R.styleable.RoundCorner_rStrokeColor);

        useNewLayer = terribleTa.getBoolean(R.styleable.RoundCorner_rNewLayer, false);
        if (useNewLayer) {
            if (Build.VERSION.SDK_INT >= 28 && view instanceof ViewGroup) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        terribleTa.recycle();
    }

    @Override
    public void setRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topLeftRadius = radius;
        topRightRadius = radius;
        bottomLeftRadius = radius;
        bottomRightRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }

    }

    @Override
    public void setLeftRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        topLeftRadius = bottomLeftRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }

    }

    @Override
    public void setBottomRightRadius(float radius) {
        if (context == null) {
            return;
        }
        radius = DensityUtils.dpToPx(context, radius);
        bottomRightRadius = radius;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }

    }

    /**
     * this.width is needed because the parameter shadows the field. The stroke width changes both
     * rectangle insets and both radius arrays.
     */
    @Override
    public void setStrokeWidth(float width) {
        if (context == null) {
            return;
        }
        strokeWidth = DensityUtils.dpToPx(context, width);
        if (view != null) {
            onSizeChanged(this.width, height);
            view.invalidate();
        }
    }

    @Override
    public void drawRoundCorner(Canvas canvas, int[] state) {
        //初始化画笔
        paint.reset();
        clipPath.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        clipPath.addRoundRect(contentRect, radii, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            diffPath.reset();
            diffPath.addRect(outerRect, Path.Direction.CCW);
            diffPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(diffPath, paint);
        } else {
            canvas.drawPath(clipPath, paint);
        }
        paint.setXfermode(null);
        canvas.restore();  //恢复

        //绘制描边
        if (strokeWidth > 0) {
            // The color picked for the given state is stored in strokeColor, so a stateful list
            // overrides setStrokeColor on every draw.
            if (strokeColorList != null && strokeColorList.isStateful()) {
                strokeColor = strokeColorList.getColorForState(state, strokeColorList.getDefaultColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            clipPath.reset();
            clipPath.addRoundRect(strokeRect, strokeRadii, Path.Direction.CCW);
            canvas.drawPath(clipPath, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
        if (isCircle) {
            // For example, 200×120 gives 60 for every corner.
            float circleRadius = Math.min(h, w) * 1.0f / 2;
            topLeftRadius = circleRadius;
            topRightRadius = circleRadius;
            bottomRightRadius = circleRadius;
            bottomLeftRadius = circleRadius;
        }
        computeRadii();
        // These null checks cover calls made before init creates the rectangles.
        if (contentRect != null) {
            // For example, 100×60 with a 4 px stroke gives contentRect (4,4,96,56) and strokeRect
            // (2,2,98,58). The stroke then covers the outer 4 px band.
            contentRect.set(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        }
        if (strokeRect != null) {
            strokeRect.set(strokeWidth / 2f, strokeWidth / 2f, w - strokeWidth / 2f, h - strokeWidth / 2f);
        }
        if (outerRect != null) {
            outerRect.set(0, 0, w, h);
        }
    }

    @Override
    public void setStrokeColor(@ColorInt int color) {
        // Unlike the other setters, this takes a color as given and needs no context, so it also
        // stores the value before init.
        strokeColor = color;
        if (view != null) {
            onSizeChanged(width, height);
            view.invalidate();
        }
    }
}
