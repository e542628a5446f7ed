/*
 * Adapts ImageUpdater's delegate callbacks so that each one is handled somewhere else. Upload
 * start, failure, progress, bulletin support and close-target queries go to
 * ImageUpdaterDelegateHelper along with this instance. A finished upload is instead handed to
 * PhotoUtilities.onPhotoUploaded, together with the account, finish callback, navigation layout
 * and image updater. Those four values sit in public final fields that are set once in the
 * constructor, so any code given this instance can read them.
 */
package org.telegram.messenger.utils;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.Components.ImageUpdater;
import org.telegram.ui.Components.ImageUpdaterDelegateHelper;
import org.telegram.ui.PhotoViewer;

public final class PhotoUpdaterDelegate implements ImageUpdater.ImageUpdaterDelegate {
    public final Runnable onFinish;
    public final INavigationLayout layout;
    public final int currentAccount;
    public final ImageUpdater imageUpdater;

    /**
     * Stores the four arguments as given; nothing here checks them for null.
     */
    public PhotoUpdaterDelegate(int currentAccount, Runnable onFinish, INavigationLayout layout, ImageUpdater imageUpdater) {
        this.currentAccount = currentAccount;
        this.onFinish = onFinish;
        this.layout = layout;
        this.imageUpdater = imageUpdater;
    }

    /**
     * Each of these overrides passes this to the matching ImageUpdaterDelegateHelper method and
     * returns its result.
     */
    @Override
    public boolean canFinishFragment() {
        return ImageUpdaterDelegateHelper.canFinishFragment(this);
    }

    @Override
    public void didStartUpload(boolean fromAvatarConstructor, boolean isVideo) {
        ImageUpdaterDelegateHelper.didChangeUploadState(this, fromAvatarConstructor, isVideo);
    }

    @Override
    public void didUploadFailed() {
        ImageUpdaterDelegateHelper.didCancelUpload(this);
    }

    /**
     * Declared final, unlike the other overrides, and the only one that goes to PhotoUtilities
     * rather than the helper. It passes the delegate's four stored fields first, followed by every
     * upload argument in the order received.
     */
    @Override
    public final void didUploadPhoto(TLRPC.InputFile photoFile, TLRPC.InputFile videoFile, double videoTimestamp, String videoPath, TLRPC.PhotoSize bigSize, TLRPC.PhotoSize smallSize, boolean isVideo, TLRPC.VideoSize videoSize) {
        PhotoUtilities.onPhotoUploaded(currentAccount, onFinish, layout, imageUpdater, photoFile, videoFile, videoTimestamp, videoPath, bigSize, smallSize, isVideo, videoSize);
    }

    @Override
    public PhotoViewer.PlaceProviderObject getCloseIntoObject() {
        return ImageUpdaterDelegateHelper.getPlaceProvider(this);
    }

    @Override
    public String getInitialSearchString() {
        return ImageUpdaterDelegateHelper.getInitialSearchString(this);
    }

    @Override
    public void onUploadProgressChanged(float progress) {
        ImageUpdaterDelegateHelper.onUploadProgress(this, progress);
    }

    @Override
    public boolean supportsBulletin() {
        return ImageUpdaterDelegateHelper.shouldTrackUpload(this);
    }
}
