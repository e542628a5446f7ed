/*
 * Holds one process-wide boolean that starts false. Because the field is static, every caller
 * shares the same value, whether it goes through INSTANCE or not.
 */
package app.analytics4;

/**
 * 开关状态持有者
 */
public final class FlagHolder {
    public static final FlagHolder INSTANCE = new FlagHolder();

    public static boolean enabled;

    public final boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
