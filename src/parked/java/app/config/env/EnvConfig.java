/*
 * Picks the backend host from the stored boolean net_env preference: true gives the test host, and
 * false or unset gives the api host. The preference is read again on every call.
 */
package app.config.env;

import app.botadmin.sdk.SettingsProvider;

public final class EnvConfig {
    public static final EnvConfig INSTANCE = new EnvConfig();

    public final boolean isTestEnv() {
        return SettingsProvider.INSTANCE.getPreferences().getBoolean("net_env", false);
    }

    public final String getHost() {
        if (isTestEnv()) {
            return "test.backend.example";
        }
        return "api.backend.example";
    }
}
