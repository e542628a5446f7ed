/*
 * Full-screen loading overlay with a spinning image and an optional message, laid over an
 * activity's content view. showProgressHUB looks the overlay up by a fixed id in the root
 * activity's content view and reuses it, or inflates a new one, adds it and starts the spin.
 * dismiss stops the spin and removes the overlay, switching to the UI thread when called from
 * another thread. Because both paths use the same id, calls through these methods leave at most
 * one overlay per activity.
 */
package com.lanmerex.TmExtApp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.TmExtApp.R;
import com.lanmerex.TmExtApp.extensions.ContextCompatExt;

/**
 * 进度条组件实现
 */
@SuppressLint("ViewConstructor")
public class SDProgressHUD extends FrameLayout {

    private final TextView textMessage;
    private final ImageView imageProgress;
    private RotateAnimation animation;


    public static SDProgressHUD showProgressHUB(Activity context) {
        return showProgressHUB(context, null, false);
    }

    /**
     * Returns null for a null activity; a found overlay only has its message replaced, keeping its
     * earlier transparency.
     */
    private static SDProgressHUD showProgressHUB(Activity context, String message, boolean isTransparent) {

        if (context == null) {
            return null;
        }

        Activity activity = ContextCompatExt.getRootActivity(context);


        SDProgressHUD view = (SDProgressHUD)getActivityHubView(activity,R.id.view_progress_hub);
        if (view != null) {
            view.updateMessage(message);
            return view;
        }

        SDProgressHUD viewHub = new SDProgressHUD(activity, isTransparent);
        viewHub.updateMessage(message);

        ViewGroup frameLayout = getActivityRootView(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-1);
        params.gravity = Gravity.CENTER;
        viewHub.setId(R.id.view_progress_hub);
        frameLayout.addView(viewHub);
        viewHub.show();
        return viewHub;
    }

    private SDProgressHUD(Context context, boolean isTransparent) {
        super(context);
        // Inflates the layout into this view itself, so the lookups below find children of that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud, this, true);
        textMessage = findViewById(R.id.textProgress);
        imageProgress = findViewById(R.id.imageProgress);
        if (isTransparent) {
            // Transparent mode clears the background of the layout's backdrop view, leaving only
            // the spinner and text drawn.
            findViewById(R.id.viewProgressHub).setBackgroundResource(0);
        }
        buildAni();
    }

    private static View getActivityHubView(Activity context, int id) {
        // An id of 0 falls back to the standard overlay id.
        if (id == 0) {
            id = R.id.view_progress_hub;
        }
        View view = context.findViewById(android.R.id.content);
        View hubView = view.findViewById(id);
        return hubView;
    }

    private static ViewGroup getActivityRootView(Activity context) {
        ViewGroup frameLayout = context.findViewById(android.R.id.content);
        return frameLayout;
    }

    public static void dismiss(final Activity context) {
        // A null activity skips the thread switch and goes straight to _dismiss, which returns at
        // once.
        if (context != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDProgressHUD._dismiss(context, R.id.view_progress_hub);
                }
            });
        } else {
            _dismiss(context, R.id.view_progress_hub);
        }
    }

    private static void _dismiss(Activity context, int hubId) {
        SDProgressHUD hubView;
        if (context == null) {
            return;
        }
        // Nothing is done for an activity that is finishing.
        if (context.isFinishing()) {
            return;
        }
        Activity activity = ContextCompatExt.getRootActivity(context);
        View findViewById = getActivityHubView(activity, hubId);
        if (findViewById == null) {
            return;
        }
        hubView = (SDProgressHUD) findViewById;
        // The rotation is cleared before removal so the endlessly repeating animation stops along
        // with the view.
        hubView.dismiss();
        ViewGroup frameLayout = getActivityRootView(activity);
        frameLayout.removeView(hubView);
    }

    private void buildAni(){
        // One full turn about the image's center every 500 ms, at constant speed, repeating
        // without end since a repeat count of -1 is infinite.
        animation = new RotateAnimation(0.0f, 360.0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setRepeatCount(-1);
    }

    public void updateMessage(String message) {
        // Null or empty text hides the label so the spinner shows alone.
        if (TextUtils.isEmpty(message)) {
            textMessage.setVisibility(GONE);
        }else {
            textMessage.setVisibility(VISIBLE);
            textMessage.setText(message);
        }
    }

    public void setMessageTextColor(int color) {
        if (textMessage != null) {
            textMessage.setTextColor(color);
        }
    }




    public void show() {
        imageProgress.startAnimation(animation);
    }

    public void dismiss() {
        imageProgress.clearAnimation();
    }


    private boolean interceptTouchEvent = true;


    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent;
    }
}
