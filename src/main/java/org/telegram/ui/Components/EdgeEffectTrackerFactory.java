package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.os.Build;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list's overscroll glows that report when one appears or goes away and how far it is pulled.
 * Edges follow RecyclerView.EdgeEffectFactory: 0 left, 1 top, 2 right, 3 bottom.
 */
public class EdgeEffectTrackerFactory extends RecyclerView.EdgeEffectFactory {

    public interface OnEdgeEffectListener {
        void onEdgeEffect(int edge, boolean visible);
    }

    private final ArrayList<OnEdgeEffectListener> listeners = new ArrayList<>();
    private final TrackedEdgeEffect[] effects = new TrackedEdgeEffect[4];

    public void addListener(OnEdgeEffectListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(OnEdgeEffectListener listener) {
        listeners.remove(listener);
    }

    public float getDistance(int edge) {
        TrackedEdgeEffect effect = edge >= 0 && edge < 4 ? effects[edge] : null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return 0f;
        return effect == null || effect.isFinished() ? 0f : Math.max(0f, effect.getDistance());
    }

    @NonNull
    @Override
    protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
        return effects[direction] = new TrackedEdgeEffect(view, direction);
    }

    private class TrackedEdgeEffect extends EdgeEffect {

        private final int edge;
        private boolean visible;

        TrackedEdgeEffect(RecyclerView view, int edge) {
            super(view.getContext());
            this.edge = edge;
        }

        private void check() {
            boolean now = !isFinished();
            if (now != visible) {
                visible = now;
                for (OnEdgeEffectListener listener : new ArrayList<>(listeners)) {
                    listener.onEdgeEffect(edge, now);
                }
            }
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            super.onPull(deltaDistance, displacement);
            check();
        }

        @Override
        public float onPullDistance(float deltaDistance, float displacement) {
            float consumed = super.onPullDistance(deltaDistance, displacement);
            check();
            return consumed;
        }

        @Override
        public void onAbsorb(int velocity) {
            super.onAbsorb(velocity);
            check();
        }

        @Override
        public void onRelease() {
            super.onRelease();
            check();
        }

        @Override
        public void finish() {
            super.finish();
            check();
        }

        @Override
        public boolean draw(Canvas canvas) {
            boolean more = super.draw(canvas);
            check();
            return more;
        }
    }
}
