/*
 * Stores a session timeout, in milliseconds, as the cached value of the sessionTimeout preference
 * in the runtime, then logs it at debug level.
 */
package app.measurement;

import java.util.Objects;

/**
 * Sets the session timeout duration.
 */
public final class SessionTimeoutTask implements Runnable {

    private final long timeoutMs;

    private final EventSender controller;

    public SessionTimeoutTask(EventSender controller, long timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.controller = Objects.requireNonNull(controller);
    }

    @Override
    public final void run() {
		ServiceInternals runtime = controller.runtime;
		LongPreference longPreference = runtime.getPreferences().sessionTimeout;
        // The value is stored as given, with no check on zero or negative input.
        longPreference.setCachedValue(timeoutMs);
        runtime.getLog().debug().log("Session timeout duration set", timeoutMs);
    }
}
