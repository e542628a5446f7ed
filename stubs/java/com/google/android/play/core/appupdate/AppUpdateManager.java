/*
 * Stand-in for Play Core in-app updates (com.google.android.play:app-update is not served from
 * Maven Central, and its update check needs the Play Store on a device). The store here publishes
 * no newer version of the app: the check answers UPDATE_NOT_AVAILABLE and allows no update type.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {

    private final String packageName;
    private final CopyOnWriteArrayList<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    AppUpdateManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(packageName, UpdateAvailability.UPDATE_NOT_AVAILABLE, false, false));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Starts the update flow; false when the info allows no update of that type, as here always. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        return appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
    }

    /** Installs a downloaded flexible update: none is ever downloaded here, so this fails. */
    public Task<Void> completeUpdate() {
        return Tasks.forException(new IllegalStateException("No update has been downloaded."));
    }
}
