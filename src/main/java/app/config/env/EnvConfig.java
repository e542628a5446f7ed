/*
 * Picks the backend host from the stored boolean net_env preference: true gives the test host, and
 * false or unset gives the api host. The preference is read again on every call.
 * The system property app.api.host ("host:port") points the app at another backend over http.
 */
package app.config.env;

import app.botadmin.sdk.SettingsProvider;

public final class EnvConfig {
    public static final EnvConfig INSTANCE = new EnvConfig();

    public final boolean isTestEnv() {
        return System.getProperty("app.api.host") != null || SettingsProvider.INSTANCE.getPreferences().getBoolean("net_env", false);
    }

    public final String getHost() {
        String host = System.getProperty("app.api.host");
        if (host != null) {
            return host;
        }
        if (isTestEnv()) {
            return "test.backend.example";
        }
        return "api.backend.example";
    }
}
