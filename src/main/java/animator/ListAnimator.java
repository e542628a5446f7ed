/*
 * Lays a list of measurable items out in one row, left to right, and animates the row when the
 * list changes: items that stay slide to their new place, new items fade in where they land and
 * removed items fade out where they were, while the row's total width and visibility follow.
 * The callback runs on every step so the owner can apply the entries to its views.
 */
package animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lifecycle.ContactsAdapter;

public class ListAnimator implements Iterable<ListAnimator.Entry> {

    public interface Measurable {
        int getWidth();

        int getHeight();

        default int getSpacingStart(boolean isFirst) {
            return MeasurableHelper.getSpacingStart(this, isFirst);
        }

        default int getSpacingEnd(boolean isLast) {
            return MeasurableHelper.getSpacingEnd(this, isLast);
        }
    }

    public interface Callback {
        void onItemsChanged(ListAnimator animator);
    }

    public static class Entry {
        public final Measurable item;
        private final RectF fromRect = new RectF(), toRect = new RectF(), rect = new RectF();
        private float fromVisibility, toVisibility, visibility;

        Entry(Measurable item) {
            this.item = item;
        }

        /** The item's animated bounds in the row (x from the row's left edge). */
        public RectF getRectF() {
            return rect;
        }

        /** 1 when fully shown, 0 when gone; in between while fading in or out. */
        public float getVisibility() {
            return visibility;
        }

        boolean isRemoving() {
            return toVisibility == 0f;
        }

        void apply(float t) {
            rect.set(
                fromRect.left + (toRect.left - fromRect.left) * t,
                fromRect.top + (toRect.top - fromRect.top) * t,
                fromRect.right + (toRect.right - fromRect.right) * t,
                fromRect.bottom + (toRect.bottom - fromRect.bottom) * t
            );
            visibility = fromVisibility + (toVisibility - fromVisibility) * t;
        }

        void startFromCurrent() {
            fromRect.set(rect);
            fromVisibility = visibility;
        }
    }

    /** The row as a whole: its animated width and how visible it is (0 when it holds no items). */
    public static class Metadata {
        private float fromWidth, toWidth, width;
        private float fromVisibility, toVisibility, visibility;

        public float getTotalWidth() {
            return width;
        }

        public float getTotalVisibility() {
            return visibility;
        }

        void apply(float t) {
            width = fromWidth + (toWidth - fromWidth) * t;
            visibility = fromVisibility + (toVisibility - fromVisibility) * t;
        }
    }

    private final Callback callback;
    private final Interpolator interpolator;
    private final long duration;
    private final ArrayList<Entry> entries = new ArrayList<>();
    private final Metadata metadata = new Metadata();
    private ValueAnimator animator;

    public ListAnimator(Callback callback, Interpolator interpolator, long duration) {
        this.callback = callback;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public int size() {
        return entries.size();
    }

    @NonNull
    @Override
    public Iterator<Entry> iterator() {
        return entries.iterator();
    }

    private Entry findEntry(Measurable item) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            if (entry.item.equals(item)) return entry;
        }
        return null;
    }

    /** Replaces the row's items; animated runs the change over the duration, otherwise it applies at once. */
    public void reset(List<? extends Measurable> items, boolean animated) {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
        ArrayList<Entry> next = new ArrayList<>();
        float x = 0;
        final int count = items == null ? 0 : items.size();
        for (int i = 0; i < count; i++) {
            Measurable item = items.get(i);
            x += item.getSpacingStart(i == 0);
            Entry entry = findEntry(item);
            if (entry == null) {
                // a new item fades in where it lands rather than sliding in from nowhere
                entry = new Entry(item);
                entry.rect.set(x, 0, x + item.getWidth(), item.getHeight());
                entry.visibility = 0f;
            }
            entry.startFromCurrent();
            entry.toRect.set(x, 0, x + item.getWidth(), item.getHeight());
            entry.toVisibility = 1f;
            next.add(entry);
            x += item.getWidth() + item.getSpacingEnd(i == count - 1);
        }
        ArrayList<Entry> removed = new ArrayList<>();
        for (Entry entry : entries) {
            if (!next.contains(entry)) {
                entry.startFromCurrent();
                entry.toRect.set(entry.rect);
                entry.toVisibility = 0f;
                removed.add(entry);
            }
        }
        entries.clear();
        entries.addAll(next);
        entries.addAll(removed);
        metadata.fromWidth = metadata.width;
        metadata.fromVisibility = metadata.visibility;
        metadata.toWidth = x;
        metadata.toVisibility = count > 0 ? 1f : 0f;
        if (!animated) {
            // removed items are dropped and destroyed at once; their owner hides them itself
            apply(1f);
            finishRemoved();
            callback.onItemsChanged(this);
            return;
        }
        apply(0f);
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(duration);
        a.addUpdateListener(va -> {
            if (animator != va) return;
            float fraction = va.getAnimatedFraction();
            apply(interpolator != null ? interpolator.getInterpolation(fraction) : fraction);
            callback.onItemsChanged(this);
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != animation) return;
                animator = null;
                apply(1f);
                finishRemoved();
                callback.onItemsChanged(ListAnimator.this);
            }
        });
        animator = a;
        a.start();
    }

    public boolean isAnimating() {
        return animator != null;
    }

    private void apply(float t) {
        for (Entry entry : entries) entry.apply(t);
        metadata.apply(t);
    }

    private void finishRemoved() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.isRemoving()) {
                entries.remove(i);
                if (entry.item instanceof ContactsAdapter) {
                    ((ContactsAdapter) entry.item).performDestroy();
                }
            }
        }
    }
}
