/*
 * Fallback behavior for ImageUpdater.ImageUpdaterDelegate: the upload state, cancel and progress
 * callbacks do nothing, no place provider or initial search string is given, the fragment may
 * finish, and uploads are not tracked.
 */
package org.telegram.ui.Components;

import org.telegram.ui.PhotoViewer;

public abstract class ImageUpdaterDelegateHelper {
    public static void didChangeUploadState(ImageUpdater.ImageUpdaterDelegate delegate, boolean started, boolean animated) {
    }

    public static void didCancelUpload(ImageUpdater.ImageUpdaterDelegate delegate) {
    }

    public static void onUploadProgress(ImageUpdater.ImageUpdaterDelegate delegate, float progress) {
    }

    public static PhotoViewer.PlaceProviderObject getPlaceProvider(ImageUpdater.ImageUpdaterDelegate delegate) {
        // Callers must handle a null result from both this method and getInitialSearchString.
        return null;
    }

    public static String getInitialSearchString(ImageUpdater.ImageUpdaterDelegate delegate) {
        return null;
    }

    public static boolean canFinishFragment(ImageUpdater.ImageUpdaterDelegate delegate) {
        return true;
    }

    public static boolean shouldTrackUpload(ImageUpdater.ImageUpdaterDelegate delegate) {
        return false;
    }
}
