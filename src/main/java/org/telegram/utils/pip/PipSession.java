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
}
