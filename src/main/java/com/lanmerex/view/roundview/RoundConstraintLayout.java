/*
 * A ConstraintLayout whose rounded corners and border are handled by a RoundCorner helper. The
 * constructor lets the helper read attributes, onSizeChanged passes it the new size, and draw
 * wraps normal child drawing between beginLayer and the helper's own draw. The setters only
 * forward radius and stroke values to the helper.
 */
package com.lanmerex.view.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.roundcorner.RoundCorner;
import app.roundcorner.RoundCornerImpl;

public class RoundConstraintLayout extends ConstraintLayout {

    public final RoundCorner roundDelegate = new RoundCornerImpl();

    public RoundConstraintLayout(Context context,AttributeSet attrs) {
        this(context,attrs,-1);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roundDelegate.init(context,attrs,this);
    }

    /**
     * Any exception from the helper or from child drawing is printed and swallowed, so a failure
     * leaves the frame partly drawn instead of crashing the app.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            // Order matters here: the helper starts before the children draw and finishes after
            // them, receiving the current drawable state.
            roundDelegate.beginLayer(canvas);
            super.draw(canvas);
            roundDelegate.draw(canvas,getDrawableState());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the helper's size in step with the view; it gets only the new width and height,
        // not the old ones.
        roundDelegate.onSizeChanged(w,h);
    }
    public void setRadius(float radius){
        roundDelegate.setRadius(radius);
    }

    public void setRadiusBottom(float radiusBottom){
        roundDelegate.setBottomRadius(radiusBottom);
    }

    public void setRadiusBottomLeft(float radiusBottomLeft){
        roundDelegate.setBottomLeftRadius(radiusBottomLeft);
    }

    public void setRadiusBottomRight(float radiusBottomRight){
        roundDelegate.setBottomRightRadius(radiusBottomRight);
    }

    public void setRadiusLeft(float radiusLeft){
        roundDelegate.setLeftRadius(radiusLeft);
    }

    public void setRadiusRight(float radiusRight){
        roundDelegate.setRightRadius(radiusRight);
    }

    public void setRadiusTop(float radiusTop){
        roundDelegate.setTopRadius(radiusTop);
    }

    public void setRadiusTopLeft(float radiusTopLeft){
        roundDelegate.setTopLeftRadius(radiusTopLeft);
    }

    public void setRadiusTopRight(float radiusTopRight){
        roundDelegate.setTopRightRadius(radiusTopRight);
    }

    public void setStrokeColor(int strokeColor){
        roundDelegate.setStrokeColor(strokeColor);
    }

    public void setStrokeWidth(float strokeWidth){
        roundDelegate.setStrokeWidth(strokeWidth);
    }
}
