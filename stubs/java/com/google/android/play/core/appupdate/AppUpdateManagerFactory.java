/*
 * Stand-in for Play Core in-app updates (com.google.android.play:app-update is not served from
 * Maven Central, and its update check needs the Play Store on a device). The store here publishes
 * no newer version of the app: the check answers UPDATE_NOT_AVAILABLE and allows no update type.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getPackageName());
    }
}
