/*
 * Stand-in for a widget frame's native render node (the display list the sandbox records): it
 * holds no drawing, counts as recorded until it is discarded.
 */
package org.telegram.utils.twidget;

public final class WidgetFrameNode {

    private volatile boolean discarded;

    public boolean recorded() {
        return !discarded;
    }

    public void discard() {
        discarded = true;
    }
}
