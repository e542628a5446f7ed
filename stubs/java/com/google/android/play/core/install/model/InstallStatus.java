/*
 * Stand-in for Play Core in-app updates (com.google.android.play:app-update is not served from
 * Maven Central, and its update check needs the Play Store on a device). The store here publishes
 * no newer version of the app: the check answers UPDATE_NOT_AVAILABLE and allows no update type.
 */
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLING = 3;
    public static final int INSTALLED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
