/*
 * Holds one static method that takes a layout delegate and does nothing.
 */
package org.telegram.ui;

public abstract class CachedMediaDelegates {

    public static void noOp(CachedMediaLayout.Delegate delegate) {
    }
}
