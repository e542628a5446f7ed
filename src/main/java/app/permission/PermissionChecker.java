/*
 * Wraps one Context to answer permission, package and instant-app questions by delegating to its
 * PackageManager, AppOpsManager and the Binder calling identity. isCallingAppInstant looks at the
 * other side of an incoming Binder call; outside such a call the calling uid is this process's
 * own.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import app.build.SdkVersion;

/**
 * Permission and package checks through the given Context.
 */
public class PermissionChecker{

    public final Context context;

    public PermissionChecker(Context context) {
    	this.context = context;
	}

    public int checkSelfPermission(String p) {
        // Checks the current Binder caller, or this app when no call is in progress, and returns
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkCallingOrSelfPermission(p);
    }

    public int checkPackagePermission(String p, String pkgName) {
        return context.getPackageManager().checkPermission(p, pkgName);
    }

    public ApplicationInfo getAppInfo(String p, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(p, flags);
    }

    public CharSequence getAppLabel(String pkgName)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed or not visible.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(pkgName, 0));
    }

    public boolean isCallingAppInstant() {
        // A call from our own process: check this app itself.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp(context);
        }
        // For SdkVersion.O and above: Use PackageManager.isInstantApp()
        if (SdkVersion.isAtLeastO()) {
            String callingPkgName =
                    context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // getNameForUid gives null for an unknown uid, and no lookup is made below
            // SdkVersion.O; both cases report false.
            if (callingPkgName != null) {
                return context.getPackageManager().isInstantApp(callingPkgName);
            }
        }
        return false;
    }

    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }
    
    public final boolean checkAppOp(int callingUid, String packageName) {
        try {
            AppOpsManager appOps =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            }
            // checkPackage throws SecurityException when packageName does not belong to
            // callingUid, which becomes false; the NullPointerException above is not caught and
            // reaches the caller.
            appOps.checkPackage(callingUid, packageName);
            return true;
        } catch (SecurityException se) {
            return false;
        }
    }
}
