/*
 * Holds one process-wide on/off flag in a static field, read and written through the singleton's
 * getter and setter.
 */
package app.analytics;

public final class SwitchState {

    public static final SwitchState INSTANCE = new SwitchState();

    // 开关状态
    private static boolean enabled;

    private SwitchState() {
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        SwitchState.enabled = enabled;
    }
}
