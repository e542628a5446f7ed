/*
 * Answers API-level checks by comparing Build.VERSION.SDK_INT with fixed levels. Two helpers
 * return true whatever the device.
 */
package app.build;

import android.os.Build;

public abstract class SdkVersion {
    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean alwaysTrue2() {
        return true;
    }

    public static boolean isAtLeastN() {
        // Each check uses >=, so on a device reporting 30, isAtLeastR is true while isAtLeastS is
        // false.
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * Compares with 33, so a level-32 device answers true for isAtLeastS but false here.
     */
    public static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isAtLeastU() {
        return Build.VERSION.SDK_INT >= 34;
    }
}
