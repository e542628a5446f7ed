/*
 * Stand-in for the widget player (the view part of the native widget sandbox that draws a widget's
 * recorded frames and feeds it touches): it draws nothing. It binds a widget message, shows or
 * hides it, hands touches and hovers on, and tells its host when a frame came (a resized one as a
 * resize), when the widget asks for a cursor or to keep the parent's gestures.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.telegram.utils.twidget.WidgetSandboxMessage;

public class WidgetSandboxPlayer {

    public interface Host {
        void disallowParentIntercept(boolean disallow);

        void invalidateWidget();

        void onBubbleHold();

        void setCursor(String cursor);

        void onWidgetResized();
    }

    private final Host host;
    private final float density;
    private WidgetSandboxMessage message;
    private boolean previewing;
    private long lastDownTime;
    private long touchedAt;

    public WidgetSandboxPlayer(Host host, float density) {
        this.host = host;
        this.density = density;
    }

    public void bind(WidgetSandboxMessage message) {
        unbind();
        this.message = message;
        previewing = false;
        message.bind(this);
    }

    public void preview(WidgetSandboxMessage message) {
        unbind();
        this.message = message;
        previewing = true;
    }

    public void unbind() {
        if (message != null && !previewing) message.unbind(this);
        message = null;
    }

    public void setVisible(boolean visible) {
        if (message != null && !previewing) message.setVisible(visible);
    }

    /** True when another frame is wanted; the stand-in draws none. */
    public boolean draw(Canvas canvas, int width) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (message == null || previewing) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownTime = e.getDownTime();
            touchedAt = SystemClock.uptimeMillis();
        }
        message.touch(e.getActionMasked(), e.getX() / density, e.getY() / density, e.getPointerId(e.getActionIndex()), true, false, 0, 0);
        return true;
    }

    public void onHoverEvent(MotionEvent e, boolean inView) {
        if (message != null && !previewing && inView) message.hover(e.getActionMasked(), e.getX() / density, e.getY() / density, 0);
    }

    public boolean blocksMessageMenu() {
        return false;
    }

    public boolean mayGiveSwipe() {
        return true;
    }

    public long msSinceTouch() {
        return touchedAt == 0 ? -1 : SystemClock.uptimeMillis() - touchedAt;
    }

    public long lastDownTime() {
        return lastDownTime;
    }

    public void onCursor(String cursor) {
        host.setCursor(cursor);
    }

    public void onMessageFrame(boolean resized) {
        if (resized) host.onWidgetResized();
        host.invalidateWidget();
    }

    public void onMessageFailure() {
        host.invalidateWidget();
    }

    public void onGesture(boolean disallowHorizontal, boolean disallowVertical, boolean passThrough) {
        host.disallowParentIntercept(disallowHorizontal || disallowVertical);
    }
}
