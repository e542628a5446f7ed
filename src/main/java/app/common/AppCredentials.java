package app.common;

import org.telegram.messenger.BuildVars;

/**
 * The app's credentials with the messenger API, as sent to the app's backend (the startup config
 * request names the app by this id).
 */
public final class AppCredentials {
    private AppCredentials() {
    }

    public static int getAppId() {
        return BuildVars.APP_ID;
    }
}
