package org.telegram.messenger;

/**
 * Which costly effects (animations, blur, autoplay) are on. The choice is one bit mask kept in the
 * global settings under "lite_mode"; everything is on until the user turns something off.
 */
public class LiteMode {

    /** Blurred glass behind the chat's bars and menus. */
    public static final int FLAG_CHAT_BLUR = 1 << 8;

    public static final int ENABLED_ALL = 0xFFFFFFFF;

    private static final String KEY = "lite_mode";

    /** The mask of effects that are on. */
    public static int getValue() {
        return MessagesController.getGlobalMainSettings().getInt(KEY, ENABLED_ALL);
    }

    public static void setAllFlags(int flags) {
        MessagesController.getGlobalMainSettings().edit().putInt(KEY, flags).apply();
    }

    /** True when any of the effects in flags is on. */
    public static boolean isEnabled(int flags) {
        return (getValue() & flags) != 0;
    }

    /** At or below this battery level, while not charging, the power saver is applied. */
    public static final int POWER_SAVER_BATTERY_LEVEL = 15;

    private static boolean batteryReceiverRegistered;
    private static volatile boolean powerSaverApplied;

    /** Follows the battery (ACTION_BATTERY_CHANGED) to know when the power saver applies. */
    public static void registerBatteryReceiver() {
        if (batteryReceiverRegistered) {
            return;
        }
        batteryReceiverRegistered = true;
        android.content.Intent sticky = ApplicationLoader.applicationContext.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                onBatteryChanged(intent);
            }
        }, new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            onBatteryChanged(sticky);
        }
    }

    private static void onBatteryChanged(android.content.Intent intent) {
        int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
        if (level < 0 || scale <= 0) {
            return;
        }
        boolean apply = plugged == 0 && level * 100 / scale <= POWER_SAVER_BATTERY_LEVEL;
        if (apply != powerSaverApplied) {
            powerSaverApplied = apply;
            FileLog.d("LiteMode: power saver " + (apply ? "applied" : "lifted"));
        }
    }

    /** Whether the battery is low enough (and not charging) for the power saver. */
    public static boolean isPowerSaverApplied() {
        return powerSaverApplied;
    }
}
