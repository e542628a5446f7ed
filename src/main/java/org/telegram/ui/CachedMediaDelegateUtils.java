/*
 * Abstract holder for a static attachDelegate method taking a CachedMediaLayout.Delegate.
 */
package org.telegram.ui;

public abstract class CachedMediaDelegateUtils {
    public static void attachDelegate(CachedMediaLayout.Delegate delegate) {
    }
}
