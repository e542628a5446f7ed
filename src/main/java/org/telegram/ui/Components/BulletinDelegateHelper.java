/*
 * Static fallbacks for Bulletin.Delegate allow swipe dismissal and layout transitions, and touches
 * do not hide the bulletin. Every offset and duration query answers 0, and the translation, show
 * and hide hooks do nothing. Each method ignores the delegate and any extra argument, so results
 * never vary with input.
 */
package org.telegram.ui.Components;

// Default method bodies for Bulletin.Delegate.
public abstract class BulletinDelegateHelper {
    public static boolean allowSwipeDismiss(Bulletin.Delegate delegate) {
        return true;
    }

    public static boolean allowLayoutTransition(Bulletin.Delegate delegate) {
        return true;
    }

    public static boolean shouldHideOnTouch(Bulletin.Delegate delegate, int value) {
        return false;
    }

    public static int getOffset(Bulletin.Delegate delegate, int value) {
        return 0;
    }

    public static int getTopOffset(Bulletin.Delegate delegate) {
        return 0;
    }

    public static int getBottomOffset(Bulletin.Delegate delegate) {
        return 0;
    }

    public static int getDuration(Bulletin.Delegate delegate, int value) {
        return 0;
    }

    public static void onTranslation(Bulletin.Delegate delegate, float progress) {
    }

    public static void onShow(Bulletin.Delegate delegate, Bulletin bulletin) {
    }

    public static void onHide(Bulletin.Delegate delegate, Bulletin bulletin) {
    }
}
