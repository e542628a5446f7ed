/*
 * Empty default bodies for each Bulletin.Layout.Callback hook: show, shown, attach, detach,
 * measure, layout, touch and draw. Each method takes the callback and the layout, plus the
 * bulletin for onShow, and returns without touching them, so a callback relying on these defaults
 * observes nothing.
 */
package org.telegram.ui.Components;

// Default method bodies for Bulletin.Layout.Callback.
public abstract class BulletinLayoutCallbackHelper {
    public static void onShow(Bulletin.Layout.Callback callback, Bulletin.Layout layout, Bulletin bulletin) {
    }

    public static void onLayoutShown(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutAttached(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutDetached(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutMeasured(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutLaidOut(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutTouch(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }

    public static void onLayoutDraw(Bulletin.Layout.Callback callback, Bulletin.Layout layout) {
    }
}
