/*
 * Splits nested vertical scroll deltas between an outer and an inner list, using only values read
 * from a Host, and keeps no state of its own. preScroll runs before the dispatching child scrolls
 * and may consume part of the delta by moving the other list; postScroll runs afterwards and
 * passes on the rest. Positions are compared through collapse, the distance the viewport has moved
 * past the shared start top, capped at the outer stop.
 */
package org.telegram.ui.Components;

/**
 * Pure translation engine for two nested vertical scroll producers.
 * <p>
 * The user's travel is split into an outer distance and an inner scroll offset. Inner travel
 * that the inner list cannot take is kept as a virtual offset and given back later.
 */
public final class NestedScrollCoupling {

    public interface Host {

        float innerOffset();

        float outerStopTop();

        int scrollInner(int dy);

        int scrollOuter(int dy);

        float sharedStartTop();

        float viewportTop();

        int virtualOffset();

        void virtualOffset(int value);
    }

    private final Host host;

    public NestedScrollCoupling(Host host) {
        this.host = host;
    }

    /**
     * Example: shared start 200 and stop 100 give collapse(150) = 50, collapse(50) = 100 and
     * collapse(250) = 0.
     */
    private int collapse(float value) {
        return distance(host.sharedStartTop(), Math.max(host.outerStopTop(), value));
    }

    private int distance(float from, float to) {
        // Rounded and never negative, so travel in the other direction counts as 0.
        return Math.max(0, Math.round(from - to));
    }

    /**
     * Transfers a delta reported by either child after its own scroll and returns the amount
     * of the unconsumed delta taken by the other child.
     */
    public int postScroll(boolean outer, int dyConsumed, int dyUnconsumed) {
        if (outer) {
            final float viewportTop = host.viewportTop();
            final int beforeViewport = collapse(viewportTop);
            // The top dyConsumed pixels lower is where the viewport stood before the scroll.
            // Example: start 200, stop 100, top 150 and dyConsumed 30 give 50 - 20 = 30; if the
            // inner list moves only 10, the virtual offset grows by 20.
            final int afterViewport = collapse(viewportTop + dyConsumed);
            final int viewportDelta = beforeViewport - afterViewport;
            if (viewportDelta > 0) {
                // Whatever the inner list cannot take is kept as virtual offset.
                final int requested = viewportDelta;
                final int actual = host.scrollInner(requested);
                host.virtualOffset(host.virtualOffset() + (requested - actual));
            } else if (viewportDelta < 0) {
                // Give back virtual offset first; only the rest scrolls the inner list.
                final int restore = Math.min(-viewportDelta, host.virtualOffset());
                host.virtualOffset(host.virtualOffset() - restore);
                host.scrollInner(viewportDelta + restore);
            }

            // Leftover downward travel goes to the inner list only once the viewport sits on its
            // stop.
            if (dyUnconsumed > 0 && distance(host.viewportTop(), host.outerStopTop()) == 0)
                return host.scrollInner(dyUnconsumed);
            return 0;
        }

        if (dyConsumed > 0) {
            // The outer list follows the inner list's own scroll until the viewport stops.
            host.scrollOuter(Math.min(dyConsumed, distance(host.viewportTop(), host.outerStopTop())));
        } else if (dyConsumed < 0) {
            // Move the outer list back no further than the current inner offset allows.
            final float innerOffset = host.innerOffset() + host.virtualOffset();
            if (!Float.isInfinite(innerOffset)) {
                // Example: a collapse of 70 and an inner offset of 40 let the outer list move back
                // by up to 30.
                final int restore = Math.min(-dyConsumed, distance(collapse(host.viewportTop()), innerOffset));
                host.scrollOuter(-restore);
            }
        }

        if (dyUnconsumed > 0) {
            final int consumed = host.scrollOuter(Math.min(dyUnconsumed, distance(host.viewportTop(), host.outerStopTop())));
            // Outer travel taken for the inner list's overflow is stored as virtual offset, to be
            // given back on the way up.
            host.virtualOffset(host.virtualOffset() + consumed);
            return consumed;
        } else if (dyUnconsumed < 0) {
            return host.scrollOuter(dyUnconsumed);
        }
        return 0;
    }

    /**
     * Applies a delta before the child scrolls and returns the amount consumed on its behalf.
     */
    public int preScroll(boolean outer, int dy) {
        if (dy == 0) return 0;
        if (!outer) {
            if (dy > 0) {
                // The outer list moves first, until the viewport reaches the shared start top.
                return host.scrollOuter(Math.min(dy, distance(host.viewportTop(), host.sharedStartTop())));
            }

            // Example: dy -50 with virtual offset 20 consumes 20 and leaves -30 for the inner list
            // itself.
            final int restore = Math.min(-dy, host.virtualOffset());
            if (restore > 0) {
                host.virtualOffset(host.virtualOffset() - restore);
                host.scrollOuter(-Math.min(restore, collapse(host.viewportTop())));
            }
            return -restore;
        }

        if (dy > 0) {
            return distance(host.viewportTop(), host.outerStopTop()) == 0 ? host.scrollInner(dy) : 0;
        }

        // Scroll the inner list back only as far as its offset exceeds the collapsed outer distance.
        final int outerFloor = collapse(host.viewportTop());
        final float innerOffset = host.innerOffset() + host.virtualOffset();
        // Example: dy -40, inner offset 100 and floor 70 give -30; an infinite offset passes all
        // of dy.
        final int visualGap = Float.isInfinite(innerOffset) ? dy : -Math.min(-dy, distance(innerOffset, outerFloor));
        int innerVisual = host.scrollInner(visualGap);

        if (innerVisual < 0) {
            final float lowerOffset = host.innerOffset() + host.virtualOffset();
            // If the inner list now sits below the floor, it moves forward by the shortfall, at
            // most what it just moved, and that is netted out of the result.
            if (!Float.isInfinite(lowerOffset) && lowerOffset < outerFloor) {
                innerVisual += host.scrollInner(Math.min(-innerVisual, distance(outerFloor, lowerOffset)));
            }
        }
        return innerVisual;
    }
}
