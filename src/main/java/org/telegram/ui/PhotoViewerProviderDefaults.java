/*
 * Static fallback results for PhotoViewer.PhotoViewerProvider. Every method ignores the provider
 * argument and either returns a fixed value or does nothing. Boolean defaults are false except for
 * three that return true. The object defaults return null and the long default returns zero.
 */
package org.telegram.ui;

import org.telegram.messenger.MessageObject;

public abstract class PhotoViewerProviderDefaults {

    /**
     * Returns null, so a caller that uses this value must cope with a missing string.
     */
    public static String nullStringDefault(PhotoViewer.PhotoViewerProvider provider) {
        return null;
    }

    public static boolean firstFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    /**
     * One of the three boolean defaults that returns true rather than false.
     */
    public static boolean firstTrueDefault(PhotoViewer.PhotoViewerProvider provider) {
        return true;
    }

    public static boolean secondFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean thirdFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean fourthFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean secondTrueDefault(PhotoViewer.PhotoViewerProvider provider) {
        return true;
    }

    public static boolean fifthFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    /**
     * Returns 0 regardless of the provider's state.
     */
    public static long zeroLongDefault(PhotoViewer.PhotoViewerProvider provider) {
        return 0;
    }

    /**
     * Returns null rather than a MessageObject, so a caller must check the result before
     * dereferencing it.
     */
    public static MessageObject nullMessageDefault(PhotoViewer.PhotoViewerProvider provider) {
        return null;
    }

    public static boolean sixthFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean seventhFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean eighthFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    public static boolean ninthFalseDefault(PhotoViewer.PhotoViewerProvider provider) {
        return false;
    }

    /**
     * The flag is ignored, and the call has no effect for either value.
     */
    public static void firstFlagNoOp(PhotoViewer.PhotoViewerProvider provider, boolean z) {
    }

    /**
     * The index is ignored, so every index, including negative ones, yields true.
     */
    public static boolean indexTrueDefault(PhotoViewer.PhotoViewerProvider provider, int i) {
        return true;
    }

    public static void firstNoOp(PhotoViewer.PhotoViewerProvider provider) {
    }

    public static void secondFlagNoOp(PhotoViewer.PhotoViewerProvider provider, boolean z) {
    }

    public static void secondNoOp(PhotoViewer.PhotoViewerProvider provider) {
    }

    public static void thirdNoOp(PhotoViewer.PhotoViewerProvider provider) {
    }

    public static void fourthNoOp(PhotoViewer.PhotoViewerProvider provider) {
    }

    /**
     * Does nothing for any index, including out-of-range values.
     */
    public static void indexNoOp(PhotoViewer.PhotoViewerProvider provider, int i) {
    }

    public static void fifthNoOp(PhotoViewer.PhotoViewerProvider provider) {
    }
}
