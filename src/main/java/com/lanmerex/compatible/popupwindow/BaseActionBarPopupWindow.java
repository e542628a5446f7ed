/*
 * Abstract `PopupWindow` base that leaves dismissal, the opening animation and background dimming
 * to subclasses. Each instance starts with animation enabled only on API 18 or higher, and the
 * flag can be changed afterwards. A reflective toggle controls in-screen layout.
 */
package com.lanmerex.compatible.popupwindow;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import org.telegram.messenger.FileLog;

public abstract class BaseActionBarPopupWindow extends PopupWindow {
    /**
     * True only on API 18 or higher; each new instance copies it into `animationEnabled`.
     */
    protected static final boolean allowAnimation = Build.VERSION.SDK_INT >= 18;
    protected boolean animationEnabled = allowAnimation;

    public BaseActionBarPopupWindow() {
    }

    public BaseActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public BaseActionBarPopupWindow(Context context) {
        super(context);
    }

    public BaseActionBarPopupWindow(View contentView) {
        super(contentView);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public abstract void dismiss(boolean animate);


    public abstract void launchStartAnimation();

    public abstract void dimBehind(float alpha);

    /**
     * Static, so the reflective lookup happens once and is then shared by every instance.
     */
    private static Method layoutInScreenMethod;

    public void setLayoutInScreen(boolean enable) {
        try {
            // The method is looked up among `PopupWindow`'s declared methods and made accessible
            // on first use only.
            if (layoutInScreenMethod == null) {
                layoutInScreenMethod = PopupWindow.class.getDeclaredMethod("setLayoutInScreenEnabled", Boolean.TYPE);
                layoutInScreenMethod.setAccessible(true);
            }
            layoutInScreenMethod.invoke(this, enable);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
