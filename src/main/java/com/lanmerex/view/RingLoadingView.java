/*
 * Draws a spinning ring loader whose two gradient colors, stroke width and auto-start flag come
 * from attributes. onSizeChanged sets the radius. The view is its own Runnable: each run bumps the
 * rotation, redraws and reposts itself every 15 ms. Attaching starts the loop when autoStart is
 * set, and detaching removes pending callbacks so the loop does not outlive the window.
 */
package com.lanmerex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import org.telegram.messenger.R;

public class RingLoadingView extends View implements Runnable {

    public final int defaultStartColor = Color.argb(255, 180, 180, 180);
    public final int defaultEndColor = Color.argb(255, 255, 255, 255);

    public RectF arcBounds;
    public Paint paint;
    public int width;
    public int height;
    public float radius;
    public int[] gradientColors;
    public float ringWidth;
    public int rotation = 1;
    public boolean autoStart;

    public RingLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    /**
     * Rounds to the nearest pixel, so 2dp at density 2.75 gives 5.5 + 0.5, truncated to 6.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * Without an exact size the view asks for 100 px, capped by an AT_MOST limit: AT_MOST 80
     * yields 80, and UNSPECIFIED yields 100.
     */
    public final int measureSize(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(100, size);
        } else {
            return 100;
        }

    }

    public final void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setAntiAlias(true);
        // The gradient is centered at the origin because onDraw moves the canvas origin to the
        // view center before drawing.
        paint.setShader(new SweepGradient(0f, 0f, gradientColors, null));
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingLoadingView, defStyleAttr, 0);
        gradientColors = new int[]{
                a.getColor(R.styleable.RingLoadingView_rlv_start_color, defaultStartColor), a.getColor(R.styleable.RingLoadingView_rlv_end_color, defaultEndColor)
        };
        ringWidth = a.getDimensionPixelSize(R.styleable.RingLoadingView_rlv_ring_width, dpToPx(context, 2));
        autoStart = a.getBoolean(R.styleable.RingLoadingView_rlv_auto_start, true);
        a.recycle();
    }


    public final void stopAnimation(){
        removeCallbacks(this);
    }

    /**
     * Each call posts another callback that reposts itself, so call it only while stopped;
     * stopAnimation removes all of them.
     */
    public final void startAnimation(){
        postDelayed(this,15);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart){
            startAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(width / 2, height / 2);
        canvas.rotate(rotation, 0, 0);
        // The bounds are built from the radius at the first draw after each size change.
        if (arcBounds == null){
            arcBounds = new RectF(-radius, -radius, radius, radius);
        }
        // A full 360-degree sweep draws a closed ring, so the visible motion comes only from
        // rotating the gradient.
        canvas.drawArc(arcBounds, 0, 360, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The radius is 40% of the smaller side, which leaves room for the stroke: a 100x60 view
        // gives 60 / 2 * 0.8 = 24.
        radius = Math.min(w,h) / 2f * 0.8f;
        arcBounds = null;
    }

    @Override
    public void run() {
        // The rotation climbs by 10 from 1 up to 361, then drops to 1, so the cycle is 1, 11, …,
        // 351, 361, 1.
        if (rotation >= 360){
            rotation -= 360;
        }else {
            rotation += 10;
        }
        invalidate();
        postDelayed(this,15);
    }
}
