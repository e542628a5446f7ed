/*
 * Process-wide holder for the current RootTelemetryConfiguration. getInstance lazily creates one
 * shared instance. setConfiguration accepts a new configuration only when its version is higher,
 * and a null argument resets to DEFAULT_CONFIG.
 */
package api.client;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class TelemetryConfigHolder {
    public static final RootTelemetryConfiguration DEFAULT_CONFIG = new RootTelemetryConfiguration(0, false, false, 0, 0);
    public static TelemetryConfigHolder instance;
    public RootTelemetryConfiguration configuration;

    public static synchronized TelemetryConfigHolder getInstance() {
        TelemetryConfigHolder telemetryConfigHolder;
        synchronized (TelemetryConfigHolder.class) {
            if (instance == null) {
                instance = new TelemetryConfigHolder();
            }
            telemetryConfigHolder = instance;
        }
        return telemetryConfigHolder;
    }

    /**
     * Returns null until setConfiguration has been called once.
     */
    public RootTelemetryConfiguration getConfiguration() {
        return this.configuration;
    }

    public final synchronized void setConfiguration(RootTelemetryConfiguration rootTelemetryConfiguration) {
        if (rootTelemetryConfiguration == null) {
            // The reset ignores versions, so it replaces even a newer configuration.
            this.configuration = DEFAULT_CONFIG;
            return;
        }
        // Only a newer version replaces the current configuration.
        RootTelemetryConfiguration current = this.configuration;
        // With current version 3, an incoming version 3 is ignored and version 4 is stored.
        if (current == null || current.getVersion() < rootTelemetryConfiguration.getVersion()) {
            this.configuration = rootTelemetryConfiguration;
        }
    }
}
