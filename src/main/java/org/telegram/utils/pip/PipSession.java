package org.telegram.utils.pip;

import androidx.annotation.NonNull;

/**
 * One content's place in the picture-in-picture coordinator. state is 0 while the content shows
 * in its own screen, 1 while it floats in its small window and 2 while the system's
 * picture-in-picture holds it. release() ends the session; dismiss() also tells the content that
 * the user closed it.
 */
public final class PipSession {

    public final PipContent content;
    private final PipCoordinator coordinator;
    int state;
    private boolean alive = true;
    /** The floating window is drawn over other apps rather than inside this one. */
    private boolean overlay;

    PipSession(PipCoordinator coordinator, PipContent content) {
        this.coordinator = coordinator;
        this.content = content;
    }

    public boolean isAlive() {
        return alive;
    }

    public int getState() {
        return state;
    }

    public boolean isFloating() {
        return alive && state == 1;
    }

    /** The content floats in a window of its own (floating) or shows in its screen again; the system's hold stays as it is. */
    public void setOwnFloating(boolean floating, boolean overlay) {
        if (!alive || state == 2) {
            return;
        }
        this.overlay = floating && overlay;
        if (state != (floating ? 1 : 0)) {
            state = floating ? 1 : 0;
            PipCoordinator.log(content.getClass().getSimpleName() + (floating ? " floats" : " back in its screen"));
        }
    }

    public void invalidate() {
        if (alive) {
            coordinator.invalidateSystem();
        }
    }

    public void release() {
        if (!alive) {
            return;
        }
        alive = false;
        state = 0;
        if (floatingView != null && floatingView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        floatingView = null;
        coordinator.unregister(this);
    }

    /** The user closed the small window: the session ends and the content hears it. */
    public void dismiss() {
        if (!alive) {
            return;
        }
        release();
        content.onDismissed();
    }

    /** The floating window the coordinator shows for a content without one of its own (startFloating). */
    private PipTextureView floatingView;

    /**
     * Shows the content in a floating window over the activity's screens; the returned surface
     * takes its video and a tap asks the content to expand. Null when the content shows elsewhere
     * already (from, a view the window would grow out of, and animated are not used).
     */
    @androidx.annotation.Nullable
    public PipTextureView startFloating(@NonNull android.app.Activity activity, @androidx.annotation.Nullable android.view.View from, boolean animated) {
        if (!alive || state != 0) {
            return null;
        }
        floatingView = new PipTextureView(activity);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                org.telegram.messenger.AndroidUtilities.dp(160), org.telegram.messenger.AndroidUtilities.dp(90), android.view.Gravity.TOP | android.view.Gravity.END);
        params.topMargin = org.telegram.messenger.AndroidUtilities.dp(64);
        ((android.view.ViewGroup) activity.getWindow().getDecorView()).addView(floatingView, params);
        floatingView.setOnClickListener(v -> content.onExpandRequested());
        setOwnFloating(true, false);
        coordinator.invalidateSystem();
        return floatingView;
    }

    /** The floating window closes back into the content's screen; its surface (null if none) goes to onDone. */
    public void completeExpand(@NonNull java.util.function.Consumer<android.graphics.SurfaceTexture> onDone) {
        PipTextureView view = floatingView;
        floatingView = null;
        setOwnFloating(false, false);
        // onDone gets the surface while the view still holds it: leaving its window releases it.
        onDone.accept(view != null ? view.getSurfaceTexture() : null);
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
