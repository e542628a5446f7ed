/*
 * Stand-in for Play Core in-app updates (com.google.android.play:app-update is not served from
 * Maven Central, and its update check needs the Play Store on a device). The store here publishes
 * no newer version of the app: the check answers UPDATE_NOT_AVAILABLE and allows no update type.
 */
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UNKNOWN = 0;
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;

    private UpdateAvailability() {
    }
}
