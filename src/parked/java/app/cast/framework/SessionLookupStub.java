/*
 * Exposes a SessionProvider through the SessionLookupBase contract. The application id and
 * availability are passed straight through. getSession asks the provider to create a session for
 * the given string and returns that session's wrapper, or null when the provider returns none.
 */
package app.cast.framework;

import app.lifecycle.IObjectWrapper;

public final class SessionLookupStub extends SessionLookupBase {
    public final SessionProvider sessionManager;

    public SessionLookupStub(SessionProvider sessionProvider, ClientMarker clientMarker) {
        this.sessionManager = sessionProvider;
    }

    @Override
    public final String getApplicationId() {
        return this.sessionManager.getApplicationId();
    }

    @Override
    public final IObjectWrapper getSession(String str) {
        Session createSession = this.sessionManager.createSession(str);
        if (createSession == null) {
            return null;
        }
        return createSession.getSessionWrapper();
    }

    @Override
    public final boolean isSessionAvailable() {
        return this.sessionManager.isSessionAvailable();
    }
}
