package org.telegram.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import java.util.List;

/**
 * The app's launcher entry. If a change of icon left no launcher activity of this package
 * enabled, the app could not be opened from the launcher any more, so LaunchActivity is put back
 * to its manifest default.
 */
public class LauncherIconController {

    public static void tryFixLauncherIconIfNeeded() {
        Context context = ApplicationLoader.applicationContext;
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = pm.queryIntentActivities(launcher, 0);
        if (entries != null && !entries.isEmpty()) {
            return;
        }
        ComponentName main = new ComponentName(context, LaunchActivity.class);
        pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        FileLog.d("launcher icon: no launcher entry was enabled, restored " + main.getClassName());
    }
}
