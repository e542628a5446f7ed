/*
 * Forwards the delegate's animation cancel and finish notifications unchanged to the
 * AnimationListener given at construction, adding no state or logic.
 */
package maps.internal;

public final class AnimationCallbackAdapter extends mapsinternal.IAnimationCallback {
    public final MapCallbacks.AnimationListener listener;

    public AnimationCallbackAdapter(MapCallbacks.AnimationListener animationListener) {
        this.listener = animationListener;
    }

    @Override
    public final void onCancel() {
        this.listener.onCancel();
    }

    @Override
    public final void onFinish() {
        this.listener.onFinish();
    }
}
