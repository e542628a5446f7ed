/*
 * Stand-in for Play Core in-app updates (com.google.android.play:app-update is not served from
 * Maven Central, and its update check needs the Play Store on a device). The store here publishes
 * no newer version of the app: the check answers UPDATE_NOT_AVAILABLE and allows no update type.
 */
package com.google.android.play.core.install;

public final class InstallState {

    private final int installStatus;

    InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }

    /** Bytes of the update downloaded so far; nothing is downloaded here. */
    public long bytesDownloaded() {
        return 0;
    }

    public long totalBytesToDownload() {
        return 0;
    }
}
